/*
 * Host part under Robolectric: a SurfaceView's holder has a surface, as on a device (Robolectric's
 * holder gives none, so a preview could never be laid out).
 */
package host;

import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class DeviceSurfaceView extends ShadowSurfaceView {
  private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
    private final Surface surface = new Surface();

    @Override
    public Surface getSurface() {
      return surface;
    }
  };

  @Implementation
  protected SurfaceHolder getHolder() {
    return holder;
  }
}
