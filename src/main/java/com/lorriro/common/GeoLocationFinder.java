/*
 * Shares one location source across the app. The first registered listener starts updates from
 * every provider, plus GPS status events, and removing the last listener stops them. Incoming
 * locations are filtered by locationIsBetter, which keeps the best one in currentLocation. Only
 * accepted locations reach listeners, as latitude, longitude, accuracy and altitude. When GPS is
 * switched off, a settings alert appears once until resetAlertShown, unless don't-ask-again is set
 * or no listener enables alerts.
 */
package com.lorriro.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GeoLocationFinder implements LocationListener, GpsStatus.Listener // Location AND GPS status change
{

	/**
	 * Created eagerly; the context arrives later through addListener, and create only runs from
	 * there.
	 */
	private static GeoLocationFinder mInstance = new GeoLocationFinder();

	private GeoLocationFinder() {
	} // prevent instantiation

	public static GeoLocationFinder getInstance() {
		return mInstance;
	}

	/**
	 * Two minutes in milliseconds (120000), and an accuracy gap in meters beyond which a newer
	 * location from the same provider is rejected.
	 */
	long SIGNIFICANT_NEWER = 1000 * 60 * 2;
	int SIGNIFICANT_ACCURACY = 50;

	private LocationManager mLocationManager;
	
	private Context mContext;

	boolean gpsEnabled;
	boolean gpsProviderEnabled = true;
	boolean networkProviderEnabled = true;

	private Location currentLocation = null;
	double latitude = 0d, longitude = 0d;
	private int accuracy = 0;
	int altitude = 0;

	private GpsStatus mGpsStatus = null;

	ArrayList<GeoLocationListener> mListener = new ArrayList<GeoLocationListener>();
	
	private SharedPreferences sharedPreferencesLocationFinder;

	/**
	 * Each call replaces the stored context with the latest caller's. Updates start only when the
	 * count goes from zero to one, so a duplicate add is stored twice but registers nothing new.
	 */
	public void addListener( Context context, GeoLocationListener listener) {
		mContext = context;
		synchronized (mListener) {
			mListener.add(listener);
		}
		if (mListener.size() == 1) {
			create();
		}
	}

	public void removeListener(GeoLocationListener listener) {
		synchronized (mListener) {
			mListener.remove(listener);
		}
		// ArrayList.remove drops one occurrence, so a listener added twice must be removed twice
		// before updates stop.
		if (mListener.size() == 0) {
			destroy();
		}
	}

	private void create() {
		Utils.log("Debug", "GeoLocationFinder: create");
		this.mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

		// State is reset on each start so locations from an earlier session do not win the
		// comparison.
		gpsProviderEnabled = true;
		networkProviderEnabled = true;
		currentLocation = null;
		
		List<String> locationProviders = mLocationManager.getAllProviders();
		Iterator<String> it_locationProviders = locationProviders.iterator();
		while(it_locationProviders.hasNext())
		{
			// Every provider, enabled or not, is asked for updates at most every 1000 ms with no
			// minimum distance.
			mLocationManager.requestLocationUpdates(it_locationProviders.next(), 1000, 0, this);
		}		
		mLocationManager.addGpsStatusListener(this);
		
		// Read by onProviderDisabled for the don't-ask-again flag that the GPS alert's checkbox
		// writes.
		sharedPreferencesLocationFinder = mContext.getSharedPreferences("LOCATIONFINDER", 0);
	}

	public void destroy() {
		Utils.log("Debug", "GeoLocationFinder: destroy");
		mLocationManager.removeUpdates(this);
		mLocationManager.removeGpsStatusListener(this);
	}
	
	public void cleanup()
	{
		// Clearing first means a later addListener counts from zero and starts updates again.
		mListener.clear();
		destroy();
	}

	public void resetAlertShown()
	{
		mAlertShown = false;
	}
	
	/**
	 * Without a current location, the last known locations of enabled providers go through
	 * locationIsBetter, which also stores the winner as currentLocation; otherwise a copy of the
	 * current one is returned. Null if no provider has a location or the finder was never started.
	 */
	public Location getLastKnownLocation() 
	{
		Location locationR = null;

		if(currentLocation == null)
		{
			if(mLocationManager!=null)
			{
			    List<String> providers = mLocationManager.getProviders(true);
			     
			    Location bestLocation = null;
			        for (int i=providers.size()-1; i>=0; i--) 
			        {
			            Location l = mLocationManager.getLastKnownLocation(providers.get(i));
			            if (l != null && locationIsBetter(l)) 
			                bestLocation = l;
			    }
			    locationR = bestLocation;
			}
		}
		else
		{
			// clone so no one can change the original, it is only to read accuracy for text view
			locationR = new Location(currentLocation);
		}
		return locationR;
	}

	/**
	 * Decides and records in one step: true means location has just become currentLocation.
	 */
	boolean locationIsBetter(Location location)
	{
		boolean resultIsBetter = false; 
	
	// no currentLocation set -> use the provided location
	if(currentLocation == null)
	{
		currentLocation = location;
		resultIsBetter = true;
	}
	else //only do the logic if a current location is set
	{
		// Example: a location 3 minutes newer (timeDelta 180000 > 120000) wins whatever its
		// accuracy; one 3 minutes older always loses.
		long timeDelta = location.getTime() - currentLocation.getTime();
		boolean isSignificantlyNewer = timeDelta > SIGNIFICANT_NEWER;
		boolean isSignificantlyOlder = timeDelta < -SIGNIFICANT_NEWER;
		boolean isNewer = timeDelta > 0;

		// If it's been more than two minutes since the current location, use
		// the new location
		// because the user has likely moved
		if (isSignificantlyNewer)
		{
			currentLocation = location;
			resultIsBetter = true;
		}
		else if (isSignificantlyOlder)
		{
			// If the new location is more than two minutes older, it must be
			// worse
			resultIsBetter = false;
		}else
		{
			// Accuracy is a radius in meters, so smaller is better, and the int cast drops
			// fractions, so 0.7 m worse counts as equal. Example: new 30, current 10, newer, same
			// provider gives a delta of 20, under 50, so it is accepted.
			int accuracyDelta = (int) (location.getAccuracy() - currentLocation.getAccuracy());
			boolean isLessAccurate = accuracyDelta > 0;
			boolean isMoreAccurate = accuracyDelta < 0;
			boolean isSignificantlyLessAccurate = accuracyDelta > SIGNIFICANT_ACCURACY;

			boolean isFromSameProvider = isSameProvider(location.getProvider(), currentLocation.getProvider());

			if (isMoreAccurate) {
				currentLocation = location;
				resultIsBetter = true;
			} else if (isNewer && !isLessAccurate) {
				currentLocation = location;
				resultIsBetter = true;
			} else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
				currentLocation = location;
				resultIsBetter = true;
			}
		}
	}
	return resultIsBetter;
	}

	/**
	 * Checks whether two providers are the same
	 */
	private boolean isSameProvider(String provider1, String provider2) {
		if (provider1 == null) {
			return provider2 == null;
		}
		return provider1.equals(provider2);
	}

	/**
	 * Listeners hear only about accepted locations; a rejected one leaves the fields mirroring
	 * currentLocation.
	 */
	public void onLocationChanged(Location location) {
		Utils.log("Debug", "onLocationChanged");
		
		if (location != null) {
			if(locationIsBetter(location))
			{
				Utils.log("Debug", "location is better");
				
				latitude = location.getLatitude();
				longitude = location.getLongitude();
				accuracy = (int) location.getAccuracy();
				altitude = (int) location.getAltitude();
				try{
					if (mListener != null) {
						Iterator<GeoLocationListener> it = mListener.iterator();
						while (it.hasNext()) {
							it.next().onGPSChanged(latitude, longitude, accuracy, altitude);
						}
					}
				}catch(Exception e)
				{
					Utils.log("debug", "concurrent mListener access, shouldn't be a problem");
				}
			}
			else
			{
				latitude = currentLocation.getLatitude();
				longitude = currentLocation.getLongitude();
				accuracy = (int) currentLocation.getAccuracy();
				altitude = (int) currentLocation.getAltitude();
			}

			if (LocationManager.GPS_PROVIDER.equals(location.getProvider())) {
				gpsProviderEnabled = true;
			}
			if (LocationManager.NETWORK_PROVIDER.equals(location.getProvider())) {
				networkProviderEnabled = true;
			}
		}
	}

	private boolean mAlertShown = false;
	
	public void onProviderDisabled(String provider) {
		

		Utils.log("GPS", "disabled");
		if (LocationManager.GPS_PROVIDER.equals(provider)) {
			gpsProviderEnabled = false;
		}
		if (LocationManager.NETWORK_PROVIDER.equals(provider)) {
			networkProviderEnabled = false;
		}
		// Only the GPS provider leads to the alert; the coordinates are zeroed but currentLocation
		// is kept.
		if (gpsProviderEnabled == false && LocationManager.GPS_PROVIDER.equals(provider)) 
		{
				
				latitude = 0d;
				longitude = 0d;
				
				boolean showAlert = false;
				Iterator<GeoLocationListener>it = mListener.iterator();
				// The alert needs the stored don't-ask-again flag to be false and at least one
				// listener returning true from isAlertEnabled.
				if(!sharedPreferencesLocationFinder.getBoolean("dontaskagain", false))
				{
					while (it.hasNext()) {
						if(it.next().isAlertEnabled())
						{
							showAlert = true;
							break;
						}
					}
				}
				
				// mAlertShown limits this to once until resetAlertShown; the dialog uses the
				// context from the latest addListener.
				if (showAlert && mAlertShown == false) {
					mAlertShown = true;
					AlertDialog.Builder gpsBuilder = new GPSAlertBuilder(mContext, sharedPreferencesLocationFinder);
					
					gpsBuilder.create().show();
				}
			}
	
	}

	public void onProviderEnabled(String provider) {
		if (LocationManager.GPS_PROVIDER.equals(provider)) {
			gpsProviderEnabled = true;
		}
		if (LocationManager.NETWORK_PROVIDER.equals(provider)) {
			networkProviderEnabled = true;
		}
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	/**
	 * Called when the GPS status changes.
	 * 
	 * @param event
	 *            The event that occured: one of
	 *            {@link GpsStatus#GPS_EVENT_FIRST_FIX},
	 *            {@link GpsStatus#GPS_EVENT_SATELLITE_STATUS},
	 *            {@link GpsStatus#GPS_EVENT_STARTED},
	 *            {@link GpsStatus#GPS_EVENT_STOPPED}.
	 */
	public void onGpsStatusChanged(int event) {

		// Passing the previous object lets the manager refill it rather than allocate a new one;
		// listeners get that same instance on each event.
		mGpsStatus = mLocationManager.getGpsStatus(mGpsStatus);
		
		try{
			
			if (mListener != null) {
				Iterator<GeoLocationListener> it = mListener.iterator();
				while (it.hasNext()) {
					it.next().onGPSStatusChanged(mGpsStatus, event);
				}
			}	
		}catch(Exception e)
		{
			Utils.log("debug", "concurrent mListener access, shouldn't be a problem");
		}

		
	}
}
