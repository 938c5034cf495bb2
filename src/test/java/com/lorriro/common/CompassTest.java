/*
 * Feeds Compass fake accelerometer and magnetometer readings through Robolectric's sensor shadows.
 * It checks the reported azimuth against the declination at the last fix, and checks that a low
 * accuracy report reaches setCompassAccurate. The test is the CompassListener, and only
 * onCompassChanged and setCompassAccurate record anything.
 */
package com.lorriro.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import host.Device;

@RunWith(RobolectricTestRunner.class)
public class CompassTest implements CompassListener {
  float[] orientation;
  boolean accurate = true;

  public void setCompassAccurate(boolean accurate) {
    this.accurate = accurate;
  }

  public void setOrientation(float[] rotationMatrix) {
  }

  public void onCompassChanged(float[] orientation) {
    this.orientation = orientation;
  }

  @Test
  public void azimuthCorrectedByDeclinationAtFixAndAccuracyFlag() {
    Device device = new Device();
    SensorManager sensors = (SensorManager) device.app.getSystemService(Context.SENSOR_SERVICE);
    Sensor gravity = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    Sensor magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
    shadowOf(sensors).addSensor(gravity);
    shadowOf(sensors).addSensor(magnetic);
    Compass compass = new Compass();
    compass.init(device.app, this);
    // The fix is sent before the sensor events so that the compass has a position to take the
    // declination from.
    device.sendFix(47.421066, 10.985365, 5f, 2900);

    // lying flat, its top towards magnetic north
    shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(gravity)
        .setValues(new float[] { 0, 0, 9.81f }).setTimestamp(1).build());
    // With no east component in the field, the magnetic azimuth is zero, so the reported value
    // should be the declination alone.
    shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(magnetic)
        .setValues(new float[] { 0, 20, -40 }).setTimestamp(2).build());
    // The declination is computed for the same point at altitude 0 and the current time, and a 0.2
    // tolerance allows for rounding.
    float declination = new GeomagneticField(47.421066f, 10.985365f, 0, System.currentTimeMillis()).getDeclination();
    assertEquals(declination, orientation[0], 0.2);

    // Every registered listener is told of low magnetic accuracy, which must turn the flag false.
    for (SensorEventListener listener : shadowOf(sensors).getListeners()) {
      listener.onAccuracyChanged(magnetic, SensorManager.SENSOR_STATUS_ACCURACY_LOW);
    }
    assertFalse(accurate);
    compass.destroy();
  }
}
