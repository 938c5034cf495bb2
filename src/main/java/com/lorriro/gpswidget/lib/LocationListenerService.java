/*
 * Passes location data to the widget as broadcasts to GPSAppWidgetProvider. It registers with the
 * GeoLocationFinder singleton in onCreate and unregisters in onDestroy. Each fix is broadcast at
 * once and then starts three lookups: reverse geocoding, altitude and what3words. Their answers
 * arrive later through the callbacks and parse, and each goes out under its own update action.
 * Satellite status is sent as used and in-view counts. Every extra is keyed through
 * Utils.getBundleKey, so the widget reads the same package-qualified names.
 */
package com.lorriro.gpswidget.lib;

import android.app.Service;
import android.content.Intent;
import android.location.Address;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.os.IBinder;

import com.lorriro.common.AltitudeRequest;
import com.lorriro.common.AltitudeRequestListener;
import com.lorriro.common.AsyncGeocoder;
import com.lorriro.common.AsyncGeocoderCallback;
import com.lorriro.common.GeoLocationFinder;
import com.lorriro.common.GeoLocationListener;
import com.lorriro.common.URLAttribute;
import com.lorriro.common.Utils;
import com.lorriro.common.XmlRequest;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * While it runs, listens to GeoLocationFinder and sends the widget each fix, the GPS status, the
 * address, the altitude and the what3words of the fix.
 */
public class LocationListenerService extends Service implements GeoLocationListener, AsyncGeocoderCallback, AltitudeRequestListener {

  /**
   * Created in onCreate and reused for every fix, so onGPSChanged relies on onCreate having run.
   */
  private AsyncGeocoder mGeocoder;
  private AltitudeRequest mAltitudeRequest;
  private W3wRequest mW3wRequest;

  /**
   * what3words' reverse lookup: the three words of a position.
   */
  private class W3wRequest extends XmlRequest {
    W3wRequest() {
      super(LocationListenerService.this);
    }

    /**
     * The key goes in unencoded (the false flag), and format=xml makes the answer parseable by the
     * XmlRequest base.
     */
    void lookup(double latitude, double longitude) {
      ArrayList<URLAttribute> queryStrings = new ArrayList<URLAttribute>();
      queryStrings.add(new URLAttribute("coords", latitude + "," + longitude));
      queryStrings.add(new URLAttribute("key", getStringResource(R.string.W3W_KEY), false));
      queryStrings.add(new URLAttribute("format", "xml"));
      sendRequest("http://api.what3words.com/v2/reverse", queryStrings);
    }

    @Override
    protected void parse(Document doc) {
      // Only the first words element is sent; if there is none, nothing is broadcast.
      NodeList words = doc.getElementsByTagName("words");
      if (words.getLength() > 0) {
        Intent intent = widgetIntent(GPSAppWidgetProvider.ACTION_WIDGET_W3W_UPDATE);
        intent.putExtra(Utils.getBundleKey("w3w", mContext), words.item(0).getTextContent());
        sendBroadcast(intent);
      }
    }

    /**
     * A response that is not XML sends nothing to the widget.
     */
    @Override
    protected void onParseError() {
    }
  }

  /**
   * Returning null means clients cannot bind; the service works only when started.
   */
  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public void onCreate() {
    Utils.log("LocationListenerService", "onCreate");
    mGeocoder = new AsyncGeocoder(this);
    mAltitudeRequest = new AltitudeRequest(this, this);
    mW3wRequest = new W3wRequest();
    GeoLocationFinder.getInstance().addListener(this, this);
  }

  @Override
  public void onDestroy() {
    Utils.log("LocationListenerService", "onDestroy");
    GeoLocationFinder.getInstance().removeListener(this);
  }

  private Intent widgetIntent(String action) {
    Intent intent = new Intent(this, GPSAppWidgetProvider.class);
    intent.setAction(action);
    return intent;
  }

  /**
   * The position is broadcast before the lookups start, so the widget does not wait on the
   * network; each lookup answers later on its own.
   */
  @Override
  public void onGPSChanged(double la, double lo, int accuracy, int altitude) {
    Intent intent = widgetIntent(GPSAppWidgetProvider.ACTION_WIDGET_LOCATION_UPDATE);
    intent.putExtra(Utils.getBundleKey("latitude", this), la);
    intent.putExtra(Utils.getBundleKey("longitude", this), lo);
    intent.putExtra(Utils.getBundleKey("accuracy", this), accuracy);
    intent.putExtra(Utils.getBundleKey("altitude", this), altitude);
    sendBroadcast(intent);

    // Only one address is asked for, and getFromLocationCallback reads only the first.
    mGeocoder.getFromLocation(la, lo, 1, this);
    mAltitudeRequest.sendRequest(la, lo, false);
    mW3wRequest.lookup(la, lo);
  }

  /**
   * Counts every satellite the status lists as in view and those used in the fix. For example, 9
   * listed with 6 used gives the gpsfix string followed by "6 / 9".
   */
  @Override
  public void onGPSStatusChanged(GpsStatus gpsStatus, int event) {
    int inView = 0;
    int used = 0;
    for (GpsSatellite satellite : gpsStatus.getSatellites()) {
      inView++;
      if (satellite.usedInFix()) {
        used++;
      }
    }
    Intent intent = widgetIntent(GPSAppWidgetProvider.ACTION_WIDGET_ADDITIONALINFO_UPDATE);
    intent.putExtra(Utils.getBundleKey("gpsfix", this),
        Utils.getStringFromResource(R.string.gpsfix, this) + " " + used + " / " + inView);
    sendBroadcast(intent);
  }

  @Override
  public boolean isAlertEnabled() {
    // a service has no window for the alert
    return false;
  }

  /**
   * A null or empty list broadcasts nothing.
   */
  @Override
  public void getFromLocationCallback(List<Address> addresses) {
    if (addresses != null && addresses.size() > 0) {
      Address address = addresses.get(0);
      Intent intent = widgetIntent(GPSAppWidgetProvider.ACTION_WIDGET_ADDITIONALINFO_UPDATE);
      // The street line, postal code and locality of the first address go out together in one
      // additional-info broadcast.
      intent.putExtra(Utils.getBundleKey("locationstreet", this), address.getAddressLine(0));
      intent.putExtra(Utils.getBundleKey("locationpostalcode", this), address.getPostalCode());
      intent.putExtra(Utils.getBundleKey("locationcity", this), address.getLocality());
      sendBroadcast(intent);
    }
  }

  @Override
  public void getFromLocationNameCallback(List<Address> addresses) {
  }

  /**
   * Uses the same altitude key as onGPSChanged, but as a double and under its own action.
   */
  @Override
  public void setAltitude(double altitude) {
    Intent intent = widgetIntent(GPSAppWidgetProvider.ACTION_WIDGET_ALTITUDE_UPDATE);
    intent.putExtra(Utils.getBundleKey("altitude", this), altitude);
    sendBroadcast(intent);
  }
}
