/*
 * Prints the widget's visible views rather than asserting, so its display can be inspected for any
 * position and address given as system properties. The address is set as the geocoder's answer
 * before placing, and output is printed once after placing and once after the fix. Each visible
 * leaf view with an id is printed as "name: text" or "name: image resource", found by walking
 * through view groups, followed by the running services.
 */
package com.lorriro.gpswidget.lib;

import static org.robolectric.Shadows.shadowOf;

import android.location.Address;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.util.Collections;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Device;
import host.DeviceGeocoder;
import host.StubServer;

/**
 * The start: starts the stand-in server, places the widget, taps its activate button, delivers a fix (-Dlat, -Dlon), a GPS
 * status and an address (-Dstreet, -Dpostalcode, -Dcity), and prints what the widget shows.
 * Run with: mvn -q test -Dtest=WidgetHost
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetHost {

  @Test
  public void run() throws IOException {
    StubServer.start();
    Device device = new Device();
    Address address = new Address(Locale.getDefault());
    // Each property falls back to the Munich value when no -D option gives it.
    address.setAddressLine(0, System.getProperty("street", "Marienplatz 1"));
    address.setPostalCode(System.getProperty("postalcode", "80331"));
    address.setLocality(System.getProperty("city", "Munich"));
    DeviceGeocoder.answer(Collections.singletonList(address));

    int widget = device.placeWidget(GPSAppWidgetProvider.class, R.layout.widget);
    System.out.println("== widget placed");
    print(device, widget);

    device.tap(widget, R.id.btn_activate);
    device.sendGpsStatus(7, 11);
    // An unparseable -Dlat or -Dlon throws NumberFormatException and fails the run.
    device.sendFix(Double.parseDouble(System.getProperty("lat", "48.137154")),
        Double.parseDouble(System.getProperty("lon", "11.576124")), 5f, 530);
    System.out.println("== activated, after a fix");
    print(device, widget);
  }

  private static void print(Device device, int widget) {
    show(device.widgetView(widget));
    System.out.println("services running: " + device.services.keySet());
  }

  private static void show(View view) {
    // A hidden group hides its whole subtree, so returning here skips its children too.
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        show(((ViewGroup) view).getChildAt(i));
      }
    } else if (view.getId() != View.NO_ID) {
      String name = view.getResources().getResourceEntryName(view.getId());
      // TextView is tested first, so a Button, being a TextView, prints as text; other leaf types
      // print nothing.
      if (view instanceof TextView) {
        System.out.println("  " + name + ": " + ((TextView) view).getText());
      } else if (view instanceof ImageView) {
        // getCreatedFromResId is the shadow's record of the drawable resource the image was made
        // from.
        int image = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
        System.out.println("  " + name + ": image " + view.getResources().getResourceEntryName(image));
      }
    }
  }
}
