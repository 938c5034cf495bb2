/*
 * Shows the preferences from XML and asks the widget to redraw when a setting changes while this
 * screen is in front. The listener is registered in onResume and removed in onPause. The share
 * entry opens a chooser holding the text that the starting intent carried.
 */
package com.lorriro.gpswidget.lib;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.lorriro.common.Utils;

/**
 * The widget's settings; each change redraws the widget, and the share entry sends the text that
 * the widget passed.
 */
public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    addPreferencesFromResource(R.xml.preferences);

    Intent share = new Intent(Intent.ACTION_SEND);
    share.setType("text/plain");
    // With no sharetext extra, the shared text is null.
    share.putExtra(Intent.EXTRA_TEXT, getIntent().getStringExtra(Utils.getBundleKey("sharetext", this)));
    findPreference("share").setIntent(Intent.createChooser(share, Utils.getStringFromResource(R.string.share, this)));
  }

  @Override
  protected void onResume() {
    super.onResume();
    getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
  }

  @Override
  protected void onPause() {
    getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    super.onPause();
  }

  /**
   * Any other key, including the share entry's, sends ACTION_WIDGET_UPDATE; a null key sends
   * nothing.
   */
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    // the widget's own stored state is no setting
    if (key != null && !key.startsWith("static_")) {
      Intent update = new Intent(this, GPSAppWidgetProvider.class);
      update.setAction(GPSAppWidgetProvider.ACTION_WIDGET_UPDATE);
      sendBroadcast(update);
    }
  }
}
