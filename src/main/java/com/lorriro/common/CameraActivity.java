package com.lorriro.common;

import android.app.Activity;
import android.hardware.Camera;
import android.widget.FrameLayout;

/**
 * Activities using this must call initCamera after setContentView so the frame can be found.
 */
public abstract class CameraActivity extends Activity {

    private CameraPreview mPreview;
    protected Camera mCamera;
    private int mFrameLayoutId;

    public void initCamera(int frameLayoutId) {
        mFrameLayoutId = frameLayoutId;
        // Release the camera of an earlier call, else the new open fails.
        if (mCamera != null) {
            mCamera.release();
        }
        // Create an instance of Camera
        mCamera = getCameraInstance();

        // Create our Preview view and set it as the content of our activity.
        mPreview = new CameraPreview(this, mCamera);
        FrameLayout preview = (FrameLayout) findViewById(frameLayoutId);
        // Removes any earlier preview so that repeated calls don't stack surfaces.
        preview.removeAllViews();
        preview.addView(mPreview);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Other apps may use the camera while this activity is paused; onResume opens it again.
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mCamera == null && mFrameLayoutId != 0) {
            initCamera(mFrameLayoutId);
        }
    }

    /** A safe way to get an instance of the Camera object. */
    public static Camera getCameraInstance() {
        Camera c = null;
        try {
            c = Camera.open(); // attempt to get a Camera instance
            Utils.log("Debug", "camera.open success");
        }
        catch (Exception e) {
            // Camera is not available (in use or does not exist)
            Utils.log("Debug", "camera.open failed");
        }
        return c; // returns null if camera is unavailable
    }

}
