/*
 * Opens the settings screen from the intent that the widget's settings button starts. It checks
 * that changed preferences redraw the widget, that the share entry sends the widget's text, and
 * that chosen colours reach the text and background. choose sets a list value through the
 * preference, as a user's pick would, then settles so the resulting redraw finishes.
 */
package com.lorriro.gpswidget.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuffColorFilter;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import com.lorriro.common.Utils;

import host.Device;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
  Device device;
  int widget;
  SettingsActivity settings;

  /** Places the widget and opens the settings from its settings button. */
  @Before
  public void openSettings() {
    device = new Device();
    widget = device.placeWidget(GPSAppWidgetProvider.class, R.layout.widget);
    device.tap(widget, R.id.btn_settings);
    // The started intent carries the widget's data, including the share text, so the activity is
    // built from it rather than from a bare intent.
    Intent opened = shadowOf(device.app).getNextStartedActivity();
    settings = Robolectric.buildActivity(SettingsActivity.class, opened).setup().get();
  }

  private void choose(String key, String value) {
    ((ListPreference) settings.findPreference(key)).setValue(value);
    device.settle();
  }

  @Test
  public void changedSettingsRedrawTheWidget() {
    choose("display_format", "3");
    // With no fix yet the position is 0,0, which in UTM is zone 31N, easting 166021, northing 0.
    assertEquals("31N 166021 0", device.text(widget, R.id.txt_utm));
    choose("units_display", "1");
    assertEquals("0ft", device.text(widget, R.id.txt_alt));
    // Written directly to the preferences; with no geocoded address, setting 2 shows this stored
    // city.
    PreferenceManager.getDefaultSharedPreferences(device.app).edit().putString("static_locationcity", "Munich").commit();
    choose("additionalinfo_settings", "2");
    assertEquals("Munich", device.text(widget, R.id.txt_loc));
    ((CheckBoxPreference) settings.findPreference("show_maps_button")).setChecked(false);
    device.settle();
    // Null because Device.text reports a hidden view as null.
    assertEquals(null, device.text(widget, R.id.btn_maps));
  }

  @Test
  public void shareSendsTheWidgetsText() {
    Intent chooser = settings.findPreference("share").getIntent();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    assertEquals("text/plain", send.getType());
    // The shared text must match the text passed in the opening intent under the key from
    // Utils.getBundleKey.
    assertEquals(settings.getIntent().getStringExtra(Utils.getBundleKey("sharetext", settings)), send.getStringExtra(Intent.EXTRA_TEXT));
    assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Latitude/Longitude: 0°, 0°, Altitude: 0m"));
  }

  @Test
  public void colourChoiceReachesTheWidget() {
    // Colours are ARGB hex strings: AF is the alpha and 0D47A1 the RGB.
    choose("textcolor", "AF0D47A1");
    choose("color1", "AFB71C1C");
    assertEquals(0xAF0D47A1, ((TextView) device.widgetView(widget).findViewById(R.id.txt_lat)).getCurrentTextColor());
    ImageView background = device.widgetView(widget).findViewById(R.id.background);
    // The background is tinted SRC_ATOP with the chosen colour, and its alpha 0xAF = 175 becomes
    // the image alpha.
    assertEquals(new PorterDuffColorFilter(0xAFB71C1C, android.graphics.PorterDuff.Mode.SRC_ATOP), background.getColorFilter());
    assertEquals(Color.alpha(0xAFB71C1C), background.getImageAlpha());
    assertEquals("AFB71C1C", ((ListPreference) settings.findPreference("color1")).getValue());
  }
}
