package com.lorriro.common;

/**
 * Receiver for Compass output; all calls arrive from sensor callbacks.
 */
public interface CompassListener {

    /**
     * set a flag, which is true if the compass sensor works accurate
     * 
     * @param accuratted
     *            flag true if the compass sensor works accurate
     */
    public void setCompassAccurate(boolean accuratted);

    /**
     * set the rotation matrix called by the compassListener to inform the observer.
     * 
     * @param rotationMatrix
     *            the new rotationmatrix
     */
    public void setOrientation(float[] rotationMatrix);

    /**
     * called from the compassListener to inform about the new orientation.
     * 
     * @param orientation
     *            float[] with the orientation
     */
    public void onCompassChanged(float[] orientation);

}
