/*
 * Receives an elevation from AltitudeRequest, or ERROR_VALUE on failure.
 */
package com.lorriro.common;

public interface AltitudeRequestListener {

    public void setAltitude(double altitude);

}
