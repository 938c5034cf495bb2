/*
 * Checks that AsyncGeocoder runs one lookup at a time and answers through the callback that the
 * test implements. DeviceGeocoder returns three partial addresses. The first address of the answer
 * holds the street of one and the postal code and city of another.
 */
package com.lorriro.common;

import static org.junit.Assert.assertEquals;

import android.location.Address;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Device;
import host.DeviceGeocoder;

@RunWith(RobolectricTestRunner.class)
public class AsyncGeocoderTest implements AsyncGeocoderCallback {
  final List<List<Address>> answers = new ArrayList<>();

  public void getFromLocationCallback(List<Address> addresses) {
    answers.add(addresses);
  }

  public void getFromLocationNameCallback(List<Address> addresses) {
  }

  @Test
  public void mergesFirstAddressAndDropsCallWhilePending() {
    Device device = new Device();
    Address bare = new Address(Locale.GERMANY);
    Address street = new Address(Locale.GERMANY);
    street.setAddressLine(0, "Marienplatz 1");
    Address city = new Address(Locale.GERMANY);
    city.setPostalCode("80331");
    city.setLocality("Munich");
    DeviceGeocoder.answer(Arrays.asList(bare, street, city));

    AsyncGeocoder geocoder = new AsyncGeocoder(device.app);
    geocoder.getFromLocation(48.137154, 11.576124, 1, this);
    // Sent before settle, while the first lookup is still pending, so no second answer arrives.
    geocoder.getFromLocation(48.2, 11.6, 1, this);
    device.settle();

    assertEquals(1, answers.size());
    Address first = answers.get(0).get(0);
    assertEquals("Marienplatz 1", first.getAddressLine(0));
    // The merged postal code ends in a space.
    assertEquals("80331 ", first.getPostalCode());
    assertEquals("Munich", first.getLocality());
  }
}
