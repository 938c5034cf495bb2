/*
 * Runs a home-screen widget that shows the last stored position and switches location tracking on
 * or off when tapped. onReceive routes each broadcast by its action to a setter. The setter writes
 * the received extras into the default SharedPreferences under static_* keys and then calls
 * updateWidget. updateWidget reads those keys back, builds one RemoteViews and pushes it to every
 * widget id that onUpdate recorded. Activating starts LocationListenerService and
 * SwitchOffService, and deactivating stops both, so the preferences are the state shared between
 * broadcasts.
 */
package com.lorriro.gpswidget.lib;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;

import com.lorriro.common.CoordinateConversion;
import com.lorriro.common.Utils;

import java.text.DecimalFormat;

public class GPSAppWidgetProvider extends AppWidgetProvider {
  /**
   * A broadcast reaches its branch in onReceive only when its action equals one of these strings
   * exactly. The widget's own buttons send ACTION_WIDGET_ACTIVATE and
   * ACTION_WIDGET_START_GOOGLE_MAPS, and any other string falls through to the superclass.
   */
  public static String ACTION_WIDGET_ACTIVATE = "ActionWidgetActivate";
  public static String ACTION_WIDGET_DEACTIVATE = "ActionWidgetDeactivate";
  public static String ACTION_WIDGET_LOCATION_UPDATE = "ActionWidgetLocationUpdate";
  public static String ACTION_WIDGET_ADDITIONALINFO_UPDATE = "ActionWidgetAdditionalInfoUpdate";
  public static String ACTION_WIDGET_START_GOOGLE_MAPS = "ActionWidgetStartGoogleMaps";
  public static String ACTION_WIDGET_ALTITUDE_UPDATE = "ActionWidgetAltitudeUpdate";
  public static String ACTION_WIDGET_W3W_UPDATE = "ActionWidgetw3wUpdate";
  public static String ACTION_WIDGET_UPDATE = "ActionWidgeUpdate";

  /**
   * Holds the last automatically_off value passed to SwitchOffService. It is static because each
   * broadcast may be handled by a new provider instance, and updateWidget compares against it to
   * restart the timer only when the preference has changed.
   */
  private static int mSwitchOffSetting;

  // current location (memory)
  private static boolean amActivated = false;
  private static double amLatitude = 0;
  private static double amLongitude = 0;
  private static double amAltitude = 0;
  private static String amLocationStreet = "";
  private static String amLocationPostalCode = "";
  private static String amLocationCity = "";
  private static int amAccuracy = 0;

  @Override
  public void onUpdate(Context context, AppWidgetManager appWidgetManager,
      int[] appWidgetIds) {

    // The system may pass only a new widget's id: store the ids of all placed widgets.
    appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, GPSAppWidgetProvider.class));
    final int N = appWidgetIds.length;
    // store widget ids in prefs
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    SharedPreferences.Editor prefsEditor = settings.edit();
    // The count lets updateWidget know how many indexed static_widgetIds keys to read. Keys left
    // from a longer earlier list stay stored but are never read, because the loop stops at this
    // count.
    prefsEditor.putInt("static_widgetIdsLength", N);
    Utils.log("Widget", "onupdate");
    // Perform this loop procedure for each App Widget that belongs to this provider
    for (int i = 0; i < N; i++) {
      int appWidgetId = appWidgetIds[i];
      prefsEditor.putInt("static_widgetIds" + i, appWidgetId);
    }
    // The ids are committed before updateWidget runs, so that call sees the new list when it
    // pushes the views.
    prefsEditor.commit();
    updateWidget(context);
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // get stored values
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

    // This flag drives the toggle below. It defaults to false, so the first tap on a fresh install
    // activates tracking.
    boolean activated = settings.getBoolean("static_activated", false);
    // Latitude and longitude are read for every action but used only by the maps branch. Before
    // any fix they are 0, so the maps app opens at 0,0.
    float latitude = settings.getFloat("static_latitude", 0);
    float longitude = settings.getFloat("static_longitude", 0);

    // One button serves both states: the stored flag decides whether this tap turns tracking on or
    // off.
    if (intent.getAction().equals(ACTION_WIDGET_ACTIVATE)) {
      if (activated) {
        deactivate(context);
      } else {
        activate(context);
      }
    } else if (intent.getAction().equals(ACTION_WIDGET_DEACTIVATE)) {
      deactivate(context);
    } else if (intent.getAction().equals(ACTION_WIDGET_LOCATION_UPDATE)) {
      Utils.log("Widget", "ACTION_WIDGET_LOCATION_UPDATE");
      setLocation(intent, context);
    } else if (intent.getAction().equals(ACTION_WIDGET_ADDITIONALINFO_UPDATE)) {
      Utils.log("Widget", "ACTION_WIDGET_ADDITIONALINFO_UPDATE");
      setLocationName(intent, context);
    } else if (intent.getAction().equals(ACTION_WIDGET_START_GOOGLE_MAPS)) {
      Utils.log("Widget", "ACTION_WIDGET_START_GOOGLE_MAPS");
      // start google maps app
      Utils.startGoogleMaps(latitude, longitude, 17, context);
    } else if (intent.getAction().equals(ACTION_WIDGET_ALTITUDE_UPDATE)) {
      Utils.log("Widget", "ACTION_WIDGET_ALTITUDE_UPDATE");
      setAltitude(intent, context);
    } else if (intent.getAction().equals(ACTION_WIDGET_W3W_UPDATE)) {
        Utils.log("Widget", "ACTION_WIDGET_W3W_UPDATE");
        setW3w(intent, context);
    } else if (intent.getAction().equals(ACTION_WIDGET_UPDATE)) {
      Utils.log("Widget", "ACTION_WIDGET_UPDATE");
      updateWidget(context);
    } else {
      // Every other action, including the framework's own widget update broadcast, goes to the
      // superclass, which calls onUpdate and the other lifecycle callbacks.
      super.onReceive(context, intent);
    }
  }

  private void activate(Context context) {
    Utils.log("Widget", "activate");
    // store in prefs
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    SharedPreferences.Editor prefsEditor = settings.edit();
    // The flag is committed before updateWidget so that the redraw shows the activated image and
    // runs the switch-off check.
    prefsEditor.putBoolean("static_activated", true);
    prefsEditor.commit();
    Utils.log("Widget", "set activated image");
    //display
    updateWidget(context);
    // start service
    Intent i = new Intent(context, LocationListenerService.class);
    context.startService(i);

    // set switch off timer
    mSwitchOffSetting = Integer.parseInt(settings.getString("automatically_off", "900"));
    // The automatically_off preference is a string that is parsed to an int with a default of 900,
    // and a non-numeric value throws NumberFormatException. The value is kept in mSwitchOffSetting
    // and sent to the service as the remainingtime extra.
    Intent sointent = new Intent(context, SwitchOffService.class);
    sointent.putExtra(Utils.getBundleKey("remainingtime", context), mSwitchOffSetting);
    context.startService(sointent);
  }

  private void deactivate(Context context) {
    Utils.log("Widget", "deactivate");
    // store in prefs
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    SharedPreferences.Editor prefsEditor = settings.edit();
    prefsEditor.putBoolean("static_activated", false);
    // Resets the stored fix text to the resource label followed by " 0 / 0", so display option 4
    // stops showing the last satellite count once tracking is off.
    prefsEditor.putString("static_gpsfix", Utils.getStringFromResource(R.string.gpsfix, context) + " 0 / 0");
    prefsEditor.commit();
    Utils.log("Widget", "set deactivated image");
    // display
    updateWidget(context);
    // stop location service
    Intent i = new Intent(context, LocationListenerService.class);
    // Stopping both services ends the location updates and cancels the pending automatic
    // switch-off.
    context.stopService(i);

    // stop switch off service
    Intent sointent = new Intent(context, SwitchOffService.class);
    context.stopService(sointent);
  }

  private void setLocation(Intent intent, Context context) {
    Bundle extras = intent.getExtras();
    Utils.log("Widget", "setlocation");
    if (extras != null) {
      // store in prefs
      SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
      SharedPreferences.Editor prefsEditor = settings.edit();
      // The coordinates are stored as floats, which keep about seven significant digits, and
      // updateWidget widens them back to double. A missing key yields 0 because Bundle.getDouble
      // defaults to 0.0.
      prefsEditor.putFloat("static_latitude", (float) extras.getDouble(Utils.getBundleKey("latitude", context)));
      prefsEditor.putFloat("static_longitude", (float) extras.getDouble(Utils.getBundleKey("longitude", context)));
      prefsEditor.putInt("static_accuracy", extras.getInt(Utils.getBundleKey("accuracy", context)));
      // The GPS altitude goes to its own key, static_gpsaltitude. updateWidget uses it only when
      // static_altitude holds the Short.MIN_VALUE marker.
      prefsEditor.putInt("static_gpsaltitude", extras.getInt(Utils.getBundleKey("altitude", context)));
      prefsEditor.commit();
      // display
      updateWidget(context);
    }
  }

  private void setLocationName(Intent intent, Context context) {
    Bundle extras = intent.getExtras();
    Utils.log("Widget", "setLocationName");
    if (extras != null) {
      String locationStreet = extras.getString(Utils.getBundleKey("locationstreet", context));
      String locationPostalCode = extras.getString(Utils.getBundleKey("locationpostalcode", context));
      String locationCity = extras.getString(Utils.getBundleKey("locationcity", context));
      String gpsFix = extras.getString(Utils.getBundleKey("gpsfix", context));
      // store in prefs
      SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
      SharedPreferences.Editor prefsEditor = settings.edit();
      // Each field is written only when present, so an intent carrying just the fix text keeps the
      // stored street, postal code and city.
      if (locationStreet != null) {
        prefsEditor.putString("static_locationstreet", locationStreet);
      }
      if (locationPostalCode != null) {
        prefsEditor.putString("static_locationpostalcode", locationPostalCode);
      }
      if (locationCity != null) {
        prefsEditor.putString("static_locationcity", locationCity);
      }
      if (gpsFix != null) {
        prefsEditor.putString("static_gpsfix", gpsFix);
      }
      prefsEditor.commit();
      // display
      updateWidget(context);
    }
  }

  private void setAltitude(Intent intent, Context context) {
    Bundle extras = intent.getExtras();
    Utils.log("Widget", "setAltitude");
    if (extras != null) {
      Utils.log("AltitudeRequest", "setAltitude: " + Integer.toString((int)extras.getDouble(Utils.getBundleKey("altitude", context))) + "m");
      // store in prefs
      SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
      SharedPreferences.Editor prefsEditor = settings.edit();
      // The double is truncated toward zero, so 123.9 is stored as 123. A stored value equal to
      // Short.MIN_VALUE makes updateWidget fall back to the GPS altitude.
      prefsEditor.putInt("static_altitude", (int)extras.getDouble(Utils.getBundleKey("altitude", context)));
      prefsEditor.commit();
      // display
      updateWidget(context);
    }
  }

  private void setW3w(Intent intent, Context context) {
    Bundle extras = intent.getExtras();
    Utils.log("Widget", "setW3w");
    if (extras != null) {
      // store in prefs
      SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
      SharedPreferences.Editor prefsEditor = settings.edit();
      // Stores whatever string the extra holds. Display format 4 shows it as is and appends it to
      // the share link.
      prefsEditor.putString("static_w3w", extras.getString(Utils.getBundleKey("w3w", context)));
      prefsEditor.commit();
      // display
      updateWidget(context);
    }
  }

  private void updateWidget(Context context) {
    // get stored values
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    boolean activated = settings.getBoolean("static_activated", false);
    // The stored float is widened to double for formatting, so the digits lost by the float
    // storage do not come back.
    double latitude = settings.getFloat("static_latitude", 0);
    double longitude = settings.getFloat("static_longitude", 0);
    String w3w = settings.getString("static_w3w", "");
    int altitude = settings.getInt("static_altitude", 0);
    boolean usingGPSaltitude = false;
    // When static_altitude holds Short.MIN_VALUE (-32768), the GPS altitude is shown instead and
    // usingGPSaltitude turns on the gpsaltitude indicator further down.
    if (altitude == Short.MIN_VALUE) {
      // no barometric altitude
      altitude = settings.getInt("static_gpsaltitude", 0);
      usingGPSaltitude = true;
    }
    int accuracy = settings.getInt("static_accuracy", 0);
    String locationStreet = settings.getString("static_locationstreet", "");
    String locationPostalCode = settings.getString("static_locationpostalcode", "");
    String locationCity = settings.getString("static_locationcity", "");
    String gpsfix = settings.getString("static_gpsfix", "");

    // A single RemoteViews is built and later applied to every stored widget id, so all placed
    // widgets look the same.
    RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);

    // apply configured colors
    setColors(views, settings);

    // show/hide google maps button
    if (settings.getBoolean("show_maps_button", true)) {
      views.setViewVisibility(R.id.btn_maps, View.VISIBLE);
    } else {
      views.setViewVisibility(R.id.btn_maps, View.GONE);
    }

    // Activate/deactivate button
    Intent activateIntent = new Intent(context, GPSAppWidgetProvider.class);
    activateIntent.setAction(GPSAppWidgetProvider.ACTION_WIDGET_ACTIVATE);
    // Request code 0 with no flags. Later calls with an identical intent get the same pending
    // intent back.
    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, activateIntent, 0);
    views.setOnClickPendingIntent(R.id.btn_activate, pendingIntent);

    // Google maps app
    activateIntent.setAction(GPSAppWidgetProvider.ACTION_WIDGET_START_GOOGLE_MAPS);
    pendingIntent = PendingIntent.getBroadcast(context, 0, activateIntent, 0);
    views.setOnClickPendingIntent(R.id.btn_maps, pendingIntent);

    // activated/ deactivated image
    if (activated) {
      views.setImageViewResource(R.id.btn_activate, R.drawable.btn_activated);
      Utils.log("Widget", "set activated image");
      // restart switch off service, if setting changed
      if (Integer.parseInt(settings.getString("automatically_off", "900")) != mSwitchOffSetting) {
        mSwitchOffSetting = Integer.parseInt(settings.getString("automatically_off", "900"));
        Intent sointent = new Intent(context, SwitchOffService.class);
        sointent.putExtra(Utils.getBundleKey("remainingtime", context), mSwitchOffSetting);
        context.startService(sointent);
      }
    } else {
      views.setImageViewResource(R.id.btn_activate, R.drawable.btn_deactivated);
      Utils.log("Widget", "set deactivated image");
    }

    // Settings
    Intent settingsIntent = new Intent(context, SettingsActivity.class);

    // additionalinfo
    String additionalinfo_settings = settings.getString("additionalinfo_settings", "1");
    // Maps the additionalinfo_settings choice to the text line: "1" shows the street, "2" the
    // city, "3" the postal code and city, and "4" the fix text. Any other value leaves the line
    // empty. With option "3" and no postal code, the text starts with a space.
    String additionalinformation = "";
    if (additionalinfo_settings.equals("1")) {
        additionalinformation = locationStreet;
    }
    if (additionalinfo_settings.equals("2")) {
        additionalinformation = locationCity;
    }
    if (additionalinfo_settings.equals("3")) {
        additionalinformation = locationPostalCode + " " + locationCity;
    }
    if (additionalinfo_settings.equals("4")) {
        additionalinformation = gpsfix;
    }
    views.setTextViewText(R.id.txt_loc, additionalinformation);

    // share text
    String sAddress = locationStreet;
    // Builds the address prefix for the share text. Street "A", postal code "" and city "B" give
    // "A,  B, ". When all three are empty the prefix is a single space, because the postal code
    // and city are always joined by a space.
    if (!sAddress.equals(""))
    {
      sAddress += ", ";
    }
    sAddress += locationPostalCode + " " + locationCity;
    if (!locationPostalCode.equals("") || !locationCity.equals(""))
    {
      sAddress += ", ";
    }
    String sharetext = sAddress;

    // coordinates & UTM
    String format = settings.getString("display_format", "0");

    // display_format "3" shows UTM and "4" shows the w3w string. Any other value, including the
    // default "0", shows latitude and longitude rows in the matching format.
    if (format.equals("3"))
    {
      views.setViewVisibility(R.id.utm_texts, View.VISIBLE);
      views.setTextViewText(R.id.title_utm, Utils.getStringFromResource(R.string.utm, context));
      views.setViewVisibility(R.id.lat_texts, View.GONE);
      views.setViewVisibility(R.id.lng_texts, View.GONE);
      CoordinateConversion cv = new CoordinateConversion();
      String sUTM = cv.latLon2UTM(latitude, longitude);
      views.setTextViewText(R.id.txt_utm, sUTM);
      sharetext += Utils.getStringFromResource(R.string.utm, context) + ": " + sUTM;
    }
    else if (format.equals("4")) {

      // The w3w view reuses the UTM row and only changes its title. The share text gets the
      // w3w_url resource followed by the stored string.
      views.setViewVisibility(R.id.utm_texts, View.VISIBLE);
      views.setTextViewText(R.id.title_utm, Utils.getStringFromResource(R.string.w3w, context));
      views.setViewVisibility(R.id.lat_texts, View.GONE);
      views.setViewVisibility(R.id.lng_texts, View.GONE);
      views.setTextViewText(R.id.txt_utm, w3w);
      sharetext += Utils.getStringFromResource(R.string.w3w, context) + ": " + Utils.getStringFromResource(R.string.w3w_url, context) + w3w;
    }
    else
    {
      views.setViewVisibility(R.id.utm_texts, View.GONE);
      views.setViewVisibility(R.id.lat_texts, View.VISIBLE);
      views.setViewVisibility(R.id.lng_texts, View.VISIBLE);

      // The format string is passed through unchanged, so "1" and "2" produce degree-minute output
      // and "0" or any other value produces signed decimal degrees.
      String sLatitude = getLatitudeString(latitude, format, context);
      String sLongitude = getLongitudeString(longitude, format, context);
      views.setTextViewText(R.id.txt_lat, sLatitude);
      views.setTextViewText(R.id.txt_lng, sLongitude);
      sharetext += Utils.getStringFromResource(R.string.latitude, context) + "/" +
          Utils.getStringFromResource(R.string.longitude, context) + ": " + sLatitude + ", " + sLongitude;
    }

    // accuracy
    views.setTextViewText(R.id.txt_acc, getAccuracyString(accuracy, settings.getString("units_display", "0"), context));
    // altitude
    String sAltitude = getAltitudeString(altitude, settings.getString("units_display", "0"), context);
    views.setTextViewText(R.id.txt_alt, sAltitude);
    // use GPS altitude ?
    if (usingGPSaltitude) {
      views.setViewVisibility(R.id.gpsaltitude, View.VISIBLE);
    } else {
      views.setViewVisibility(R.id.gpsaltitude, View.GONE);
    }

    // The altitude is appended in the unit chosen by units_display. It is put into the settings
    // intent, which carries the share text to SettingsActivity.
    sharetext += ", " + Utils.getStringFromResource(R.string.altitude, context) + ": " + sAltitude;
    settingsIntent.putExtra(Utils.getBundleKey("sharetext", context), sharetext);

    // go to settings button
    pendingIntent = PendingIntent.getActivity(context, 0, settingsIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    // FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent, so the settings
    // button always carries the latest share text.
    views.setOnClickPendingIntent(R.id.btn_settings, pendingIntent);

    AppWidgetManager wm = AppWidgetManager.getInstance(context);
    // Ids are read back in the order onUpdate stored them. A missing key returns -1 and is
    // skipped, and with no stored count nothing is updated.
    final int N = settings.getInt("static_widgetIdsLength", 0);
    for (int i = 0; i < N; i++) {
      int appWidgetId = settings.getInt("static_widgetIds" + i, -1);
      if (appWidgetId != -1) {
        wm.updateAppWidget(appWidgetId, views);
      }
    }

    Utils.log("Widget", "updateWidget finished");
  }

  private String getLatitudeString(double dLatitude, String sFormat, Context context)
  {
    // The latitude is split into whole degrees, minutes and seconds from its absolute value. For
    // 48.137154 this gives degree 48, minute 8.22924 and second 13.7544.
    double decimal = Math.abs(dLatitude);
    int degree = (int)decimal;
    double minute = (decimal - degree) * 60;
    double second = (minute - (int)minute) * 60;
    String sLatitude = "";
    if (sFormat.equals("0"))
    {
      DecimalFormat df = new DecimalFormat("#.######");
      // Decimal output keeps the sign and up to six fractional digits, with trailing zeros
      // dropped: -12.5 prints as "-12.5°".
      sLatitude = df.format(dLatitude);
      sLatitude += "\u00b0";
    }
    else if (sFormat.equals("1"))
    {
      // Minutes and seconds are truncated, not rounded, so 48.137154 prints as 48°8'13"N. A
      // latitude of 0 counts as north.
      sLatitude = Integer.toString(degree) + "\u00b0"
        + Integer.toString((int)minute) + "'" + Integer.toString((int)second) + "\"";
      if (dLatitude >= 0)
        sLatitude += "N";
      else
        sLatitude += "S";
    }
    else if (sFormat.equals("2"))
    {
      // Degrees with decimal minutes to three places: 48.137154 gives 48°8.229'N.
      DecimalFormat df = new DecimalFormat("#.###");
      sLatitude = Integer.toString(degree) + "\u00b0"
        + df.format(minute) + "'";
      if (dLatitude >= 0)
        sLatitude += "N";
      else
        sLatitude += "S";
    }
    else
    {
      DecimalFormat df = new DecimalFormat("#.######");
      sLatitude = df.format(dLatitude);
      sLatitude += "\u00b0";
    }
    return sLatitude;
  }


  private String getLongitudeString(double dLongitude, String sFormat, Context context)
  {
    // Same split as getLatitudeString, but with E/W suffixes. For -0.5 the degree is 0 and the
    // minute is 30, so format "1" gives 0°30'0"W.
    double decimal = Math.abs(dLongitude);
    int degree = (int)decimal;
    double minute = (decimal - degree) * 60;
    double second = (minute - (int)minute) * 60;
    String sLongitude = "";
    if (sFormat.equals("0"))
    {
      DecimalFormat df = new DecimalFormat("#.######");
      sLongitude = df.format(dLongitude);
      sLongitude += "\u00b0";
    }
    else if (sFormat.equals("1"))
    {
      sLongitude = Integer.toString(degree) + "\u00b0"
        + Integer.toString((int)minute) + "'" + Integer.toString((int)second) + "\"";
      if (dLongitude >= 0)
        sLongitude += "E";
      else
        sLongitude += "W";
    }
    else if (sFormat.equals("2"))
    {
      DecimalFormat df = new DecimalFormat("#.###");
      sLongitude = Integer.toString(degree) + "\u00b0"
        + df.format(minute) + "'";
      if (dLongitude >= 0)
        sLongitude += "E";
      else
        sLongitude += "W";
    }
    else
    {
      DecimalFormat df = new DecimalFormat("#.######");
      sLongitude = df.format(dLongitude);
      sLongitude += "\u00b0";
    }
    return sLongitude;
  }

  private String getAltitudeString(int altitude, String sFormat, Context context)
  {
    String sAltitude;
    // units_display "1" converts to feet. Any other value, including the default "0", shows
    // metres.
    if (sFormat.equals("0"))
    {
      sAltitude = Integer.toString(altitude) + "m";
    }
    else if (sFormat.equals("1"))
    {
      float feet_factor = Utils.getFloatFromResource(R.dimen.feet_factor, context);
      // The product is cast to int, so fractional feet are truncated toward zero.
      sAltitude = Integer.toString((int)(altitude * feet_factor)) + "ft";
    }
    else
    {
      sAltitude = Integer.toString(altitude) + "m";
    }
    return sAltitude;
  }

  private String getAccuracyString(int accuracy, String sFormat, Context context)
  {
    String sAccuracy;
    // Uses the same unit rule and truncation as getAltitudeString, applied to the stored accuracy
    // radius.
    if (sFormat.equals("0"))
    {
      sAccuracy = Integer.toString(accuracy) + "m";
    }
    else if (sFormat.equals("1"))
    {
      float feet_factor = Utils.getFloatFromResource(R.dimen.feet_factor, context);
      sAccuracy = Integer.toString((int)(accuracy * feet_factor)) + "ft";
    }
    else
    {
      sAccuracy = Integer.toString(accuracy) + "m";
    }
    return sAccuracy;
  }

  private void setColors(RemoteViews views, SharedPreferences settings)
  {
    // The default colour alpha 0xAF equals 175, which matches the default image alpha used below.
    // The text defaults to opaque white.
    int textColor = settings.getInt("textcolor", 0xFFFFFFFF);
    int color1 = settings.getInt("color1", 0xAF000000);
    int color2 = settings.getInt("color2", 0xAF000000);

    views.setInt(R.id.background, "setColorFilter", color1);
    // setImageAlpha exists on ImageView only from Jelly Bean on, so older systems get the colour
    // filter without the separate alpha.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      views.setInt(R.id.background, "setImageAlpha", settings.getInt("color1_alpha", 175));
    }
    views.setInt(R.id.buttonsBg, "setColorFilter", color2);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      views.setInt(R.id.buttonsBg, "setImageAlpha", settings.getInt("color2_alpha", 175));
    }
    views.setTextColor(R.id.title_utm, textColor);
    views.setTextColor(R.id.txt_utm, textColor);
    views.setTextColor(R.id.title_lat, textColor);
    views.setTextColor(R.id.txt_lat, textColor);
    views.setTextColor(R.id.title_lng, textColor);
    views.setTextColor(R.id.txt_lng, textColor);
    views.setTextColor(R.id.title_acc, textColor);
    views.setTextColor(R.id.txt_acc, textColor);
    views.setTextColor(R.id.title_alt, textColor);
    views.setTextColor(R.id.txt_alt, textColor);
    // The GPS-altitude indicator is an image, so it is tinted with a colour filter to match the
    // text colour.
    views.setInt(R.id.gpsaltitude, "setColorFilter", textColor);
    views.setTextColor(R.id.txt_loc, textColor);
  }
}
