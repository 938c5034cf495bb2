/*
 * Receives AsyncGeocoder's reverse and forward lookup results, which are null when a lookup
 * failed.
 */
package com.lorriro.common;

import android.location.Address;

import java.util.List;

public interface AsyncGeocoderCallback {

    public void getFromLocationCallback(List<Address> addresses);

    public void getFromLocationNameCallback(List<Address> addresses);

}
