/*
 * Tests CameraActivity and CameraPreview with Robolectric's camera shadows. initCamera puts a
 * preview into the frame with the given id, and a surface change picks the preview size. The
 * camera is released when the surface is lost, when it is opened again and on pause, and it is
 * opened anew on resume.
 */
package com.lorriro.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
public class CameraPreviewTest {
  /**
   * Robolectric builds this subclass in place of CameraActivity itself.
   */
  public static class PreviewActivity extends CameraActivity {
  }

  @Test
  public void previewInFrameClosestSizeAndCameraReleased() {
    PreviewActivity activity = Robolectric.buildActivity(PreviewActivity.class).setup().get();
    FrameLayout frame = new FrameLayout(activity);
    frame.setId(1);
    activity.setContentView(frame);
    activity.initCamera(1);
    Camera camera = activity.mCamera;
    CameraPreview preview = (CameraPreview) frame.getChildAt(0);

    Camera.Parameters parameters = camera.getParameters();
    // The shadow reads the offered sizes from these raw parameter strings.
    parameters.set("preview-size-values", "1920x1080,1280x720,800x600,640x480");
    parameters.set("picture-size-values", "1920x1080,1280x720,640x480");
    camera.setParameters(parameters);
    ((ShadowSurfaceView.FakeSurfaceHolder) preview.getHolder()).emitSurfaceChanged(0, 700, 1290);
    assertEquals(1280, shadowOf(camera.getParameters()).getPreviewWidth());
    assertEquals(720, shadowOf(camera.getParameters()).getPreviewHeight());
    assertTrue(shadowOf(camera).isPreviewing());

    // no picture size in common: the closest of all preview sizes
    parameters.set("picture-size-values", "4000x3000");
    camera.setParameters(parameters);
    ((ShadowSurfaceView.FakeSurfaceHolder) preview.getHolder()).emitSurfaceChanged(0, 600, 810);
    assertEquals(800, shadowOf(camera.getParameters()).getPreviewWidth());

    // Called directly, as the system would when the surface goes away.
    preview.surfaceDestroyed(preview.getHolder());
    assertTrue(shadowOf(camera).isReleased());
  }

  @Test
  public void cameraReleasedWhenOpenedAgainOrPausedAndOpenedOnResume() {
    ActivityController<PreviewActivity> controller = Robolectric.buildActivity(PreviewActivity.class).setup();
    PreviewActivity activity = controller.get();
    FrameLayout frame = new FrameLayout(activity);
    frame.setId(1);
    activity.setContentView(frame);
    activity.initCamera(1);
    Camera first = activity.mCamera;
    // A second initCamera releases the first camera before opening another.
    activity.initCamera(1);
    assertTrue(shadowOf(first).isReleased());

    Camera second = activity.mCamera;
    controller.pause();
    assertTrue(shadowOf(second).isReleased());
    // Resume opens a new camera yet still leaves only one preview in the frame.
    controller.resume();
    assertFalse(shadowOf(activity.mCamera).isReleased());
    assertEquals(1, frame.getChildCount());
  }
}
