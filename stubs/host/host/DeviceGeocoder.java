/*
 * Host part under Robolectric: the device's geocoding service, which answers every lookup with the
 * addresses the host gives it (Robolectric's Geocoder answers only the instance it was given).
 */
package host;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(Geocoder.class)
public class DeviceGeocoder {
  private static List<Address> addresses = new ArrayList<>();

  public static void answer(List<Address> list) {
    addresses = list;
  }

  /**
   * Latitude and longitude are ignored here; Android's Geocoder looks them up.
   */
  @Implementation
  protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
    return new ArrayList<>(addresses.subList(0, Math.min(maxResults, addresses.size())));
  }

  @Resetter
  public static void reset() {
    addresses = new ArrayList<>();
  }
}
