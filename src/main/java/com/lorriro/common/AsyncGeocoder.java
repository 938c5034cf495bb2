/*
 * Runs Android Geocoder lookups on AsyncTask background threads and delivers the address lists to
 * an AsyncGeocoderCallback on the main thread. Reverse and forward lookups each have their own
 * pending flag, so one of each can run at once. A second call of the same kind during a lookup is
 * ignored and gets no callback. A lookup that throws delivers null. Reverse results are merged so
 * the first address carries the first available address line, postal code and locality from the
 * whole list.
 */
package com.lorriro.common;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import java.util.List;

public class AsyncGeocoder {

    private final Context mContext;

    /**
     * Set when a lookup starts and cleared in onPostExecute only after the callback returns, so a
     * request made from inside the callback is ignored.
     */
    private boolean mPendingFromLocationRequest = false;
    private boolean mPendingFromLocationNameRequest = false;

    public AsyncGeocoder(Context context) {
        mContext = context;
    }

    public void getFromLocation(final double latitude, final double longitude, final int maxResults, final AsyncGeocoderCallback callback) {
        if (!mPendingFromLocationRequest) {
            mPendingFromLocationRequest = true;
            new AsyncTask<Void, Void, List<Address>>() {
                @Override
                protected List<Address> doInBackground(Void... voids) {
                    final Geocoder gc = new Geocoder(mContext);
                    List<Address> result;
                    try {
                        result = gc.getFromLocation(latitude, longitude, 10);
                        // Merging changes the first Address object in place before it reaches the
                        // callback.
                        mergeAddresses(result);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        result = null;
                    }
                    return result;
                }

                // Fills gaps in the first address from later entries. Example: the first has
                // locality X but no line or postcode, and the second has line L and postcode 3000.
                // The first then holds L, "3000 " and X. An empty list is left unchanged.
                private void mergeAddresses(List<Address> addressList) {
                    if (addressList == null) return;
                    String mergedAddressLine = null;
                    String mergedPostal = null;
                    String mergedLocality = null;
                    for (int i = 0; mergedAddressLine == null && i < addressList.size(); i++) {
                        mergedAddressLine = addressList.get(i).getAddressLine(0);
                    }
                    for (int i = 0; mergedPostal == null && i < addressList.size(); i++) {
                        if (addressList.get(i).getPostalCode() != null) {
                            // The stored postal code gains a trailing space, so 3000 becomes "3000
                            // ".
                            mergedPostal = addressList.get(i).getPostalCode() + " ";
                        }
                    }
                    for (int i = 0; mergedLocality == null && i < addressList.size(); i++) {
                        mergedLocality = addressList.get(i).getLocality();
                    }
                    if (addressList.size() > 0) {
                        if (mergedAddressLine != null) addressList.get(0).setAddressLine(0, mergedAddressLine);
                        if (mergedPostal != null) addressList.get(0).setPostalCode(mergedPostal);
                        if (mergedLocality != null) addressList.get(0).setLocality(mergedLocality);
                    }
                }

                @Override
                protected void onPostExecute(List<Address> result) {
                    // Runs on the main thread, with null when the geocoder threw.
                    callback.getFromLocationCallback(result);
                    mPendingFromLocationRequest = false;
                }
            }.execute();
        }
    }

    public void getFromLocationName(final String locationName, final int maxResults, final AsyncGeocoderCallback callback) {
        if (!mPendingFromLocationNameRequest) {
            mPendingFromLocationNameRequest = true;
            new AsyncTask<Void, Void, List<Address>>() {
                @Override
                protected List<Address> doInBackground(Void... voids) {
                    final Geocoder gc = new Geocoder(mContext);
                    List<Address> result;
                    try {
                        result = gc.getFromLocationName(locationName, maxResults);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        result = null;
                    }
                    return result;
                }

                @Override
                protected void onPostExecute(List<Address> result) {
                    callback.getFromLocationNameCallback(result);
                    mPendingFromLocationNameRequest = false;
                }
            }.execute();
        }
    }

}
