/*
 * Tests the GeoLocationFinder singleton through a listener registered with an activity before each
 * test. One test sends a run of fixes and checks which are passed on by age, accuracy and
 * provider. The other switches GPS off and checks the alert, its settings button, that it is shown
 * only once, and that the don't-ask-again box keeps it away.
 */
package com.lorriro.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.CheckBox;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import host.Device;

@RunWith(RobolectricTestRunner.class)
public class GeoLocationFinderTest implements GeoLocationListener {
  final GeoLocationFinder finder = GeoLocationFinder.getInstance();
  final List<double[]> fixes = new ArrayList<>();
  Device device;
  MoreAppsActivity activity;

  @Before
  public void listen() {
    device = new Device();
    activity = Robolectric.buildActivity(MoreAppsActivity.class).setup().get();
    // The activity gives the alert a context, and isAlertEnabled returns true so the finder may
    // show it.
    finder.addListener(activity, this);
  }

  @After
  public void stopListening() {
    // The finder is one instance shared by every test, so the listener must be removed.
    finder.removeListener(this);
  }

  public void onGPSChanged(double la, double lo, int accuracy, int altitude) {
    // Only latitude and accuracy are kept, and latitude alone identifies each fix.
    fixes.add(new double[] { la, accuracy });
  }

  public void onGPSStatusChanged(GpsStatus status, int event) {
  }

  public boolean isAlertEnabled() {
    return true;
  }

  private void fix(String provider, double latitude, float accuracy, long time) {
    Location location = new Location(provider);
    location.setLatitude(latitude);
    location.setAccuracy(accuracy);
    location.setTime(time);
    device.sendFix(location);
  }

  @Test
  public void whichFixWins() {
    String gps = LocationManager.GPS_PROVIDER;
    // Each fix is judged against the last accepted one. Fix 2 is three minutes older and dropped,
    // and 3 is older but twice as accurate and kept. Fix 4 is newer with worse accuracy from the
    // same provider and kept, while 5 comes from another provider and is dropped. Fix 6 is far
    // less accurate and dropped, and 7 is over three minutes newer and kept whatever its accuracy.
    long t = 1_000_000_000L;
    fix(gps, 1, 10, t);
    fix(gps, 2, 10, t - 180_000);                             // much older
    fix(gps, 3, 5, t - 60_000);                               // older but more accurate
    fix(gps, 4, 40, t + 1_000);                               // newer, less accurate, same provider
    fix(LocationManager.NETWORK_PROVIDER, 5, 60, t + 2_000);  // newer, less accurate, other provider
    fix(gps, 6, 100, t + 3_000);                              // newer, far less accurate
    fix(gps, 7, 500, t + 200_000);                            // much newer
    assertEquals("[1.0, 3.0, 4.0, 7.0]", latitudes());
    assertEquals(7, finder.getLastKnownLocation().getLatitude(), 0);
  }

  private String latitudes() {
    List<Double> latitudes = new ArrayList<>();
    for (double[] fix : fixes) {
      latitudes.add(fix[0]);
    }
    return latitudes.toString();
  }

  @Test
  public void gpsOffShowsAlertOnceAndNotAfterDontAskAgain() {
    // Turning GPS off makes the finder show its alert once the looper runs.
    shadowOf(device.locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
    device.settle();
    AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
    assertEquals("GPS is off", shadowOf(alert).getTitle().toString());
    alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    device.settle();
    assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(device.app).getNextStartedActivity().getAction());

    shadowOf(device.locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    shadowOf(device.locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
    device.settle();
    // Switching GPS on and off again adds no dialog, since the finder remembers that one was
    // shown.
    assertEquals(1, ShadowDialog.getShownDialogs().size());

    ((CheckBox) alert.findViewById(R.id.dont_ask_again)).setChecked(true);
    // Checking the box writes dontaskagain to the LOCATIONFINDER preferences at once.
    assertTrue(activity.getSharedPreferences("LOCATIONFINDER", 0).getBoolean("dontaskagain", false));
    // Once the shown flag is reset, only the stored preference keeps the alert away.
    finder.resetAlertShown();
    shadowOf(device.locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    shadowOf(device.locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
    device.settle();
    assertEquals(1, ShadowDialog.getShownDialogs().size());
  }
}
