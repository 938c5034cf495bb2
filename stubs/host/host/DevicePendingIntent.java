/*
 * Host part under Robolectric: PendingIntent.getBroadcast keeps a copy of the Intent, as a device
 * does (Robolectric keeps the caller's Intent, which the caller may change afterwards).
 */
package host;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPendingIntent;

@Implements(PendingIntent.class)
public class DevicePendingIntent extends ShadowPendingIntent {

  @Implementation
  protected static PendingIntent getBroadcast(Context context, int requestCode, Intent intent, int flags) {
    return ShadowPendingIntent.getBroadcast(context, requestCode, new Intent(intent), flags);
  }
}
