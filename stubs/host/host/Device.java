/*
 * Host part under Robolectric: what the launcher and the device do for the app. It places the
 * widget and taps its views, runs the services that the app starts and stops (Robolectric only
 * records them), delivers fixes, GPS status and addresses, and runs the main looper and the
 * AsyncTasks until the app is idle.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystemClock;

public class Device {
  private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool();
  private static final AtomicInteger pending = new AtomicInteger();

  public final Application app = RuntimeEnvironment.getApplication();
  public final AppWidgetManager widgets = AppWidgetManager.getInstance(app);
  public final LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
  /** Running services by class name. */
  public final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();

  public Device() {
    ShadowPausedAsyncTask.overrideExecutor(task -> {
      pending.incrementAndGet();
      BACKGROUND.execute(() -> {
        try {
          task.run();
        } finally {
          pending.decrementAndGet();
        }
      });
    });
  }

  public int placeWidget(Class<? extends AppWidgetProvider> provider, int layout) {
    int id = shadowOf(widgets).createWidget(provider, layout);
    settle();
    return id;
  }

  public View widgetView(int widgetId) {
    return shadowOf(widgets).getViewFor(widgetId);
  }

  /** The text a widget's view shows, or null when it is hidden. */
  public String text(int widgetId, int viewId) {
    View view = widgetView(widgetId).findViewById(viewId);
    return shown(view) ? ((TextView) view).getText().toString() : null;
  }

  /** The image a widget's view shows, or 0 when it is hidden. */
  public int image(int widgetId, int viewId) {
    ImageView view = (ImageView) widgetView(widgetId).findViewById(viewId);
    return shown(view) ? shadowOf(view.getDrawable()).getCreatedFromResId() : 0;
  }

  private static boolean shown(View view) {
    for (Object v = view; v instanceof View; v = ((View) v).getParent()) {
      if (((View) v).getVisibility() != View.VISIBLE) {
        return false;
      }
    }
    return true;
  }

  public void tap(int widgetId, int viewId) {
    widgetView(widgetId).findViewById(viewId).performClick();
    settle();
  }

  public void sendFix(double latitude, double longitude, float accuracy, double altitude) {
    Location fix = new Location(LocationManager.GPS_PROVIDER);
    fix.setLatitude(latitude);
    fix.setLongitude(longitude);
    fix.setAccuracy(accuracy);
    fix.setAltitude(altitude);
    fix.setTime(System.currentTimeMillis());
    sendFix(fix);
  }

  /** Delivers the fix a second after the last one, as the app asked for updates every second. */
  public void sendFix(Location fix) {
    ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
    fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
    shadowOf(locationManager).simulateLocation(fix);
    settle();
  }

  public void sendGpsStatus(int used, int inView) {
    ((DeviceLocationManager) Shadow.extract(locationManager)).sendGpsStatus(used, inView);
    settle();
  }

  /** Ends the services and threads still running, as the device does when the app's process ends. */
  @SuppressWarnings({"deprecation", "removal"})
  public void stopAll() throws InterruptedException {
    for (ServiceController<? extends Service> service : services.values()) {
      service.destroy();
    }
    services.clear();
    for (Thread thread : Thread.getAllStackTraces().keySet()) {
      if (thread.getClass().getClassLoader() == app.getClassLoader()) {
        thread.stop();
        thread.join();
      }
    }
  }

  /** Runs the main looper, the background tasks and the service requests until all are done. */
  public void settle() {
    for (int round = 0; round < 3000; round++) {
      shadowOf(Looper.getMainLooper()).idle();
      boolean changed = runServices();
      if (!changed && pending.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle()) {
        return;
      }
      try {
        Thread.sleep(10);
      } catch (InterruptedException e) {
        return;
      }
    }
  }

  @SuppressWarnings("unchecked")
  private boolean runServices() {
    ShadowApplication device = shadowOf(app);
    boolean changed = false;
    Intent intent;
    while ((intent = device.getNextStartedService()) != null) {
      changed = true;
      String name = intent.getComponent().getClassName();
      ServiceController<? extends Service> service = services.get(name);
      if (service == null) {
        try {
          service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
        } catch (ClassNotFoundException e) {
          throw new IllegalStateException(e);
        }
        services.put(name, service);
      }
      service.withIntent(intent).startCommand(0, 1);
    }
    while ((intent = device.getNextStoppedService()) != null) {
      changed = true;
      ServiceController<? extends Service> service = services.remove(intent.getComponent().getClassName());
      if (service != null) {
        service.destroy();
      }
    }
    for (String name : services.keySet().toArray(new String[0])) {
      if (shadowOf(services.get(name).get()).isStoppedBySelf()) {
        changed = true;
        services.remove(name).destroy();
      }
    }
    return changed;
  }
}
