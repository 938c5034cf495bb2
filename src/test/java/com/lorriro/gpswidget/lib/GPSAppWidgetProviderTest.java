/*
 * Exercises the GPS widget end to end on a simulated device. It places the widget, taps activate
 * to start and stop the location and switch-off services, feeds fixes, GPS status and addresses,
 * and reads the texts and images shown. Settings are written to the default shared preferences and
 * applied by broadcasting the widget-update action, as redraw does. Elevation and three-word
 * lookups go to the local StubServer started before each test.
 */
package com.lorriro.gpswidget.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.preference.PreferenceManager;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Device;
import host.DeviceGeocoder;
import host.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GPSAppWidgetProviderTest {
  Device device;
  SharedPreferences prefs;
  int widget;

  @Before
  public void placeWidget() throws IOException {
    // start returns at once when a server already listens, so every test can call it.
    StubServer.start();
    device = new Device();
    prefs = PreferenceManager.getDefaultSharedPreferences(device.app);
    widget = device.placeWidget(GPSAppWidgetProvider.class, R.layout.widget);
  }

  @After
  public void stopServices() throws InterruptedException {
    // Destroys services and ends app threads, such as a running switch-off countdown, so they
    // don't carry into the next test.
    device.stopAll();
  }

  /** Sets the given settings and redraws the widget, as the settings screen does. */
  void redraw(String... keysAndValues) {
    SharedPreferences.Editor editor = prefs.edit();
    // Arguments are taken as key/value pairs; an odd count throws ArrayIndexOutOfBoundsException
    // at the last key.
    for (int i = 0; i < keysAndValues.length; i += 2) {
      editor.putString(keysAndValues[i], keysAndValues[i + 1]);
    }
    // commit rather than apply, so the values are stored before the broadcast makes the provider
    // read them.
    editor.commit();
    device.app.sendBroadcast(new Intent(device.app, GPSAppWidgetProvider.class).setAction(GPSAppWidgetProvider.ACTION_WIDGET_UPDATE));
    device.settle();
  }

  @Test
  public void placedWidgetShowsDefaults() {
    assertEquals("0°", device.text(widget, R.id.txt_lat));
    assertEquals("0°", device.text(widget, R.id.txt_lng));
    assertEquals("0m", device.text(widget, R.id.txt_acc));
    assertEquals("0m", device.text(widget, R.id.txt_alt));
    // Null means the view is hidden (see Device.text), so no UTM line shows in the default format.
    assertEquals(null, device.text(widget, R.id.txt_utm));
    // An image of 0 means hidden: the GPS-altitude marker is off before any fix.
    assertEquals(0, device.image(widget, R.id.gpsaltitude));
    assertEquals(R.drawable.btn_deactivated, device.image(widget, R.id.btn_activate));
  }

  @Test
  public void activateStartsServicesAndDeactivateStopsThem() {
    device.tap(widget, R.id.btn_activate);
    assertEquals(new HashSet<>(Arrays.asList(LocationListenerService.class.getName(), SwitchOffService.class.getName())),
        device.services.keySet());
    assertEquals(R.drawable.btn_activated, device.image(widget, R.id.btn_activate));

    // The satellite counts are sent while active; after deactivation the fix line reads 0 / 0, so
    // they don't outlast deactivation.
    device.sendGpsStatus(5, 9);
    device.tap(widget, R.id.btn_activate);
    assertTrue(device.services.isEmpty());
    assertEquals(R.drawable.btn_deactivated, device.image(widget, R.id.btn_activate));
    redraw("additionalinfo_settings", "4");
    assertEquals("GPS fix 0 / 0", device.text(widget, R.id.txt_loc));
  }

  @Test
  public void fixShowsInEachFormatAndUnit() {
    device.tap(widget, R.id.btn_activate);
    // far from every place the elevation service knows, so the GPS altitude shows
    device.sendFix(48.137154, 11.576124, 5f, 530);
    assertEquals("48.137154°", device.text(widget, R.id.txt_lat));
    assertEquals("11.576124°", device.text(widget, R.id.txt_lng));
    assertEquals("5m", device.text(widget, R.id.txt_acc));
    assertEquals("530m", device.text(widget, R.id.txt_alt));
    // The marker shows that the altitude came from GPS, because the elevation service knew no
    // place nearby.
    assertEquals(R.drawable.gpsaltitude, device.image(widget, R.id.gpsaltitude));

    // Format 1 with units 1 gives degrees, minutes and seconds in feet. Latitude 0.137154 × 60 =
    // 8.229', and 0.229 × 60 = 13.75" shows as 13". Altitude 530 m × 3.28084 = 1738.8 shows as
    // 1738ft, so both are truncated.
    redraw("display_format", "1", "units_display", "1");
    assertEquals("48°8'13\"N", device.text(widget, R.id.txt_lat));
    assertEquals("11°34'34\"E", device.text(widget, R.id.txt_lng));
    assertEquals("16ft", device.text(widget, R.id.txt_acc));
    assertEquals("1738ft", device.text(widget, R.id.txt_alt));

    // Format 2 gives degrees and decimal minutes to three places: 0.576124 × 60 = 34.567'.
    redraw("display_format", "2");
    assertEquals("48°8.229'N", device.text(widget, R.id.txt_lat));
    assertEquals("11°34.567'E", device.text(widget, R.id.txt_lng));

    // Format 3 hides the latitude line and shows zone, easting and northing instead; 11.58° E lies
    // in zone 32 (6° to 12° E), and 48° N in band U.
    redraw("display_format", "3");
    assertEquals(null, device.text(widget, R.id.txt_lat));
    assertEquals("UTM", device.text(widget, R.id.title_utm));
    assertEquals("32U 691650 5334754", device.text(widget, R.id.txt_utm));
  }

  @Test
  public void altitudeOfKnownPlaceAndThreeWords() {
    device.tap(widget, R.id.btn_activate);
    // This point lies within 50 km of a place in StubServer's table, so its height of 2962
    // replaces the GPS 2900 and the marker hides.
    device.sendFix(47.421066, 10.985365, 5f, 2900);
    assertEquals("2962m", device.text(widget, R.id.txt_alt));
    assertEquals(0, device.image(widget, R.id.gpsaltitude));

    // Format 4 puts the three words in the UTM slot under a what3words title.
    redraw("display_format", "4");
    assertEquals("what3words", device.text(widget, R.id.title_utm));
    assertEquals("dragon.yellow.engine", device.text(widget, R.id.txt_utm));
  }

  @Test
  public void addressAndGpsFixLines() {
    Address address = new Address(Locale.GERMANY);
    address.setAddressLine(0, "Marienplatz 1");
    address.setPostalCode("80331");
    address.setLocality("Munich");
    DeviceGeocoder.answer(Collections.singletonList(address));
    device.tap(widget, R.id.btn_activate);
    device.sendGpsStatus(7, 11);
    device.sendFix(48.137154, 11.576124, 5f, 530);

    // By default the street line shows; additionalinfo_settings 2, 3 and 4 give the locality,
    // postal code with locality, and satellites used / in view.
    assertEquals("Marienplatz 1", device.text(widget, R.id.txt_loc));
    redraw("additionalinfo_settings", "2");
    assertEquals("Munich", device.text(widget, R.id.txt_loc));
    redraw("additionalinfo_settings", "3");
    // Whitespace runs are collapsed, so only the order of postal code and city is checked.
    assertEquals("80331 Munich", device.text(widget, R.id.txt_loc).replaceAll("\\s+", " "));
    redraw("additionalinfo_settings", "4");
    assertEquals("GPS fix 7 / 11", device.text(widget, R.id.txt_loc));
  }

  @Test
  public void mapsButtonOpensMapsAtStoredPosition() {
    device.tap(widget, R.id.btn_activate);
    // A southern, eastern position checks that the sign of latitude survives into the maps link.
    device.sendFix(-33.8568, 151.2153, 5f, 10);
    device.tap(widget, R.id.btn_maps);
    Intent maps = shadowOf(device.app).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, maps.getAction());
    // The part after "geo:" reads lat,lng?z=17, so splitting at commas and "?" yields latitude,
    // longitude and zoom.
    String[] position = maps.getData().getSchemeSpecificPart().split("[,?]");
    assertEquals("geo", maps.getData().getScheme());
    assertEquals(-33.8568, Double.parseDouble(position[0]), 1e-5);
    assertEquals(151.2153, Double.parseDouble(position[1]), 1e-5);
    assertEquals("z=17", position[2]);
  }

  @Test(timeout = 90000)
  public void switchOffDeactivatesWhenTimeRunsOutOfTheLatestActivation() throws InterruptedException {
    // Sets automatically_off to "1", which makes the switch-off countdown run.
    prefs.edit().putString("automatically_off", "1").commit();
    device.tap(widget, R.id.btn_activate);
    Thread.sleep(2000);
    // Deactivates and then reactivates, so the countdown must restart from this later activation.
    device.tap(widget, R.id.btn_activate);
    long activated = System.currentTimeMillis();
    device.tap(widget, R.id.btn_activate);
    assertTrue(device.services.containsKey(SwitchOffService.class.getName()));
    // the countdown checks every 30 seconds; the stopped one does nothing more
    while (!device.services.isEmpty()) {
      Thread.sleep(200);
      // settle lets the switch-off service work and drops services that stopped themselves, which
      // eventually empties the map.
      device.settle();
    }
    // A countdown kept from the first activation would end about 2 s early and fail here.
    assertTrue(System.currentTimeMillis() - activated >= 30000);
    assertEquals(R.drawable.btn_deactivated, device.image(widget, R.id.btn_activate));
  }
}
