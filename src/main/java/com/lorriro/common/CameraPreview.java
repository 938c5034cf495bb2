package com.lorriro.common;

import android.content.Context;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.List;

/**
 * A basic Camera preview class
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * The camera is owned by this view: it is released when the surface is destroyed and not
     * reopened afterwards.
     */
    private SurfaceHolder mHolder;
    private Camera mCamera;

    public CameraPreview(Context context, Camera camera) {
        super(context);
        mCamera = camera;

        // Install a SurfaceHolder.Callback so we get notified when the
        // underlying surface is created and destroyed.
        mHolder = getHolder();
        mHolder.addCallback(this);
        // deprecated setting, but required on Android versions prior to 3.0
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    public void surfaceCreated(SurfaceHolder holder) {
        // The Surface has been created, now tell the camera where to draw the preview.
        Utils.log("Debug", "create surface");
        if (mCamera != null) {
            try {
                mCamera.setPreviewDisplay(holder);
                mCamera.startPreview();
            }
            catch (IOException e) {
                Utils.log("debug", "Error setting camera preview: " + e.getMessage());
            }
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        Utils.log("Debug", "destroy surface");
        if (mCamera != null) {
            try {
                // Call stopPreview() to stop updating the preview surface.
                mCamera.stopPreview();
            }
            catch (Exception e) {
            }
            // Important: Call release() to release the camera for use by other
            // applications.
            mCamera.release();
            // Set to null so later callbacks and taps skip the released camera.
            mCamera = null;
        }
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        // If your preview can change or rotate, take care of those events here.
        // Make sure to stop the preview before resizing or reformatting it.

        if (mCamera == null || mHolder.getSurface() == null) {
            // preview surface does not exist
            return;
        }

        try {
            // stop preview before making changes
            mCamera.stopPreview();
        }
        catch (Exception e) {
            // ignore: tried to stop a non-existent preview
        }

        // get Camera parameters
        Camera.Parameters p = mCamera.getParameters();

        // retainAll works on the returned list, keeping only the preview sizes that also exist as
        // picture sizes. If that leaves the list empty, all preview sizes are taken.
        List<Camera.Size> previewSizes = p.getSupportedPreviewSizes();
        List<Camera.Size> pictureSizes = p.getSupportedPictureSizes();
        // compute intersection of both lists
        previewSizes.retainAll(pictureSizes);
        if (previewSizes.isEmpty()) {
            previewSizes = p.getSupportedPreviewSizes();
        }
        // Camera sizes are landscape, so a portrait surface is swapped to compare width with
        // width.
        if (w < h) {
            int n = w;
            w = h;
            h = n;
        }

        // get the optimal picture size, that is available in previewSizes list
        int currentBest_wh_Index = 0;
        int currentBest_wh_value = 0;
        for (int i = 0; i < previewSizes.size(); i++) {
            int sW = previewSizes.get(i).width;
            int sH = previewSizes.get(i).height;
            // Picks the size with the smallest sum of width and height differences; for example,
            // 1280x720 against 1280x768 scores 48.
            int current_wh_value = Math.abs(w - sW) + Math.abs(h - sH);
            if (i == 0) currentBest_wh_value = current_wh_value;
            if (current_wh_value < currentBest_wh_value) {
                currentBest_wh_value = current_wh_value;
                currentBest_wh_Index = i;
            }
        }
        // set the optimal picture size to Camera Parameters
        p.setPreviewSize(previewSizes.get(currentBest_wh_Index).width, previewSizes.get(currentBest_wh_Index).height);
        // set Camera paramters to camera
        mCamera.setParameters(p);

        // The preview must be stopped before the parameters change and restarted afterwards.
        try {
            // start preview with new settings
            mCamera.setPreviewDisplay(mHolder);
            mCamera.startPreview();

        }
        catch (Exception e) {
            Utils.log("debug", "Error starting camera preview: " + e.getMessage());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && mCamera != null) {
            // Tap-to-focus with no callback; the focus result is ignored.
            mCamera.autoFocus(null);
        }
        return super.onTouchEvent(event);
    }
}
