/*
 * Requests elevations for one or more coordinates from the MapQuest elevation profile service and
 * reports them through an AltitudeRequestListener. Only one HTTP request runs at a time. A call
 * made while one is pending is queued or dropped, and each completion sends the oldest queued
 * request. Heights go into an optional caller map keyed by coordinate, and the last height goes to
 * the listener. A failed request reports ERROR_VALUE instead.
 */
package com.lorriro.common;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class AltitudeRequest extends XmlRequest {

    /**
     * Short.MIN_VALUE, which is -32768, passed to the listener when the HTTP request fails.
     */
    public static final int ERROR_VALUE = Short.MIN_VALUE;

    private AltitudeRequestListener mListener;
    private boolean mPendingRequest = false;
    /**
     * Coordinates and result map of the request in flight; parse pairs the returned heights with
     * these points.
     */
    List<LatLng> coordinates;
    Map<LatLng, Integer> result;

    /**
     * Parallel queues of waiting requests, where index 0 is the oldest.
     */
    List<List<LatLng>> queueCoordinates = new ArrayList<List<LatLng>>();
    List<Map<LatLng, Integer>> queueResult = new ArrayList<Map<LatLng, Integer>>();

    public AltitudeRequest(Context context, AltitudeRequestListener listener) {
        super(context);
        disableHttpErrorToast();
        mListener = listener;
    }

    public void sendRequest(double latitude, double longitude, boolean queue) {
        List<LatLng> coordinates = new ArrayList<LatLng>();
        coordinates.add(new LatLng(latitude, longitude));
        // A null map means the height reaches only the listener.
        sendRequest(coordinates, null, queue);
    }

    public void sendRequest(List<LatLng> coordinates, Map<LatLng, Integer> result, boolean queue) {
        // With queue false, a call made while a request is pending is dropped without any
        // callback.
        if (!mPendingRequest) {
            mPendingRequest = true;
            this.result = result;
            this.coordinates = coordinates;
            StringBuilder coordinatesString = new StringBuilder();
            coordinatesString.append("{latLngCollection:[");
            for (int i = 0; i < coordinates.size(); i++) {
                if (i > 0) {
                    coordinatesString.append(",");
                }
                // Example: (47.1, 8.5) and (47.2, 8.6) build
                // {latLngCollection:[47.1,8.5,47.2,8.6],useFilter:true,shapeFormat:raw,outShapeFormat:none}
                // as the request body.
                coordinatesString.append(coordinates.get(i).latitude + "," + coordinates.get(i).longitude);
            }
            coordinatesString.append("],useFilter:true,shapeFormat:raw,outShapeFormat:none}");
            ArrayList<URLAttribute> queryStrings = new ArrayList<URLAttribute>();
            queryStrings.add(new URLAttribute("key", Utils.getStringFromResource(R.string.MAPQUEST_KEY, mContext), false));
            queryStrings.add(new URLAttribute("outFormat", "xml"));
            queryStrings.add(new URLAttribute("inFormat", "json"));

            String urlString = "https://open.mapquestapi.com/elevation/v1/profile";
            sendRequest(urlString, queryStrings, coordinatesString.toString());
        }
        else if (queue) {
            queueCoordinates.add(coordinates);
            queueResult.add(result);
        }
    }

    @Override
    protected void onPostHttpExecute(InputStream result) {
        // Cleared first, so the queued request below is actually sent rather than queued again.
        mPendingRequest = false;
        super.onPostHttpExecute(result);
        if (queueCoordinates.size() > 0) {
            // Sent after the superclass call, because sendRequest replaces the coordinates and map
            // that parse reads.
            sendRequest(queueCoordinates.get(0), queueResult.get(0), false);
            queueCoordinates.remove(0);
            queueResult.remove(0);
        }
        if (!mHttpRequestSuccessful && mListener != null) {
            mListener.setAltitude(ERROR_VALUE);
        }
    }

    @Override
    protected void parse(Document doc) {
        NodeList nl = doc.getElementsByTagName("height");
        // Heights are matched to coordinates by position, so nothing is stored when the counts
        // differ.
        if (nl != null && coordinates.size() == nl.getLength()) {
            String value = null;
            for (int i = 0; i < nl.getLength(); i++) {
                LatLng key = coordinates.get(i);
                value = nl.item(i).getChildNodes().item(0).getNodeValue();
                if (value != null && result != null) {
                    // The map stores truncated whole numbers: 432.7 becomes 432, while the
                    // listener receives 432.7 from the last element.
                    result.put(key, (int) Double.parseDouble(value));
                }
            }
            if (value != null && mListener != null) {
                mListener.setAltitude(Double.parseDouble(value));
            }
        }
    }

    @Override
    protected void onParseError() {
    }

}
