/*
 * Compares latLon2UTM's output with known points north and south of the equator, east and west of
 * Greenwich, and inside the Norway and Svalbard zone exceptions.
 */
package com.lorriro.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CoordinateConversionTest {
  private final CoordinateConversion conversion = new CoordinateConversion();

  @Test
  public void knownPointsInBothHemispheres() {
    assertEquals("32U 691650 5334754", conversion.latLon2UTM(48.137154, 11.576124));
    assertEquals("56H 334901 6252289", conversion.latLon2UTM(-33.8568, 151.2153));
    assertEquals("23K 683478 7460686", conversion.latLon2UTM(-22.951916, -43.210487));
  }

  @Test
  public void gridExceptionsOfNorwayAndSvalbard() {
    // Longitude 5.32415 would give zone 31; the exception moves it to 32.
    assertEquals("32V 297477 6700830", conversion.latLon2UTM(60.39299, 5.32415));
    assertEquals("33X 514739 8683376", conversion.latLon2UTM(78.22334, 15.64689));
  }
}
