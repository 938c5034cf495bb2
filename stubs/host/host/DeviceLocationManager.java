/*
 * Host part under Robolectric: LocationManager's GpsStatus calls as a device gives them to an app
 * that targets SDK 30 (Robolectric refuses them on SDK 35 and never calls GpsStatus listeners).
 */
package host;

import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

@Implements(LocationManager.class)
public class DeviceLocationManager extends ShadowLocationManager {
  private final Set<GpsStatus.Listener> gpsListeners = new LinkedHashSet<>();
  private GnssStatus status = new GnssStatus.Builder().build();

  @Implementation
  protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
    gpsListeners.add(listener);
    return true;
  }

  @Implementation
  protected void removeGpsStatusListener(GpsStatus.Listener listener) {
    gpsListeners.remove(listener);
  }

  /**
   * This stub ignores previous and returns a new GpsStatus; Android fills in a non-null previous.
   */
  @Implementation
  protected GpsStatus getGpsStatus(GpsStatus previous) {
    return GpsStatus.create(status, 0);
  }

  /** The GPS sees inView satellites and uses the first used of them in its fix. */
  public void sendGpsStatus(int used, int inView) {
    GnssStatus.Builder builder = new GnssStatus.Builder();
    for (int i = 0; i < inView; i++) {
      builder.addSatellite(GnssStatus.CONSTELLATION_GPS, i + 1, 30f, 45f, 90f, true, true, i < used, false, 0f, false, 0f);
    }
    status = builder.build();
    for (GpsStatus.Listener listener : new ArrayList<>(gpsListeners)) {
      listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
    }
  }
}
