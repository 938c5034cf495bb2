/*
 * Receives locations and GPS status from GeoLocationFinder and says whether its GPS-off alert may
 * appear.
 */
package com.lorriro.common;

import android.location.GpsStatus;

public interface GeoLocationListener {

	public void onGPSChanged(double la, double lo, int accuracy, int altitude);
	public void onGPSStatusChanged(GpsStatus mGpsStats, int event);
	
	public boolean isAlertEnabled();
	
}
