package com.lorriro.common;

/**
 * Receiver for heading-to-target updates; angles are in radians, unlike CompassListener's degrees.
 */
public interface CompassNavigatorListener {

    /**
     * set the current navigation values.
     * 
     * @param azimuth
     *            the absolute azimuth in radians
     * @param targetAzimuth
     *            the azimuth to the target in radians
     * @param currentAccuracy
     *            the accuracy of the sensors
     * @param targetAccuracy
     *            the accuracy of the target
     */
    void onCompassNavigatorChanged(float azimuth, float targetAzimuth, int currentAccuracy,int targetAccuracy);

    /**
     * set a flag, which is true if the compass sensor works accurate
     * 
     * @param accuratted
     *            flag true if the compass sensor works accurate
     */
    public void setCompassAccurate(boolean accuratted);

}
