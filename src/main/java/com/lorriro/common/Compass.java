/*
 * Turns accelerometer and magnetometer readings into a true-north rotation matrix and azimuth,
 * pitch and roll angles for one CompassListener. init registers the inner sensor listener and a
 * location listener. Each GPS fix recomputes a declination matrix, and every sensor result is
 * multiplied by it. Readings are smoothed twice, first by a time-gated low-pass filter and then by
 * averaging over a short history, before getRotationMatrix runs. Output comes only on magnetometer
 * events once a gravity reading exists, remapped for the rotation set by setScreenRotation.
 * destroy must follow init.
 */
package com.lorriro.common;

import android.content.Context;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.GpsStatus;
import android.view.Surface;

import java.util.LinkedList;
import java.util.ListIterator;

public class Compass implements GeoLocationListener {

    private SensorManager mSensorManager;
    private CompassListener mListener;

    // G and M sensor values
    private float[] mGravity = null;
    private float[] mMagnetic = null;

    // GPS information
    private double mLatitude = 0;
    private double mLongitude = 0;

    float inR[] = new float[16];
    float outR[] = new float[16];
    float I[] = new float[9];

    // the Sensorlistener instance
    private MySensorListener mSensorListener;

    // approximated estimation current time
    private long mApproximatedTime;

    // current screen rotation 0, 1, 2, 3
    private int screenRotation;

    // transformation matrix tru north to magnetic north or vice versa
    private float[] mMagneticNorthToTrueNorth = new float[16];

    public void init(Context context, CompassListener pListener) {
        mListener = pListener;
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mSensorListener = new MySensorListener(context);
        // init GPS
        GeoLocationFinder.getInstance().addListener(context, this);
        // init compass
        // assume compass is accurate
        mSensorListener.compassAccurate = true;
        // check if sensors exists
        Sensor accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        // Without both sensors no listener is registered, so the CompassListener is never called.
        if (accelerometer != null && magnetometer != null) {
            // register for sensors
            mSensorManager.registerListener(mSensorListener, accelerometer, SensorManager.SENSOR_DELAY_GAME);
            mSensorManager.registerListener(mSensorListener, magnetometer, SensorManager.SENSOR_DELAY_GAME);
        }
        // set current time
        mApproximatedTime = System.currentTimeMillis();
        // compute north compensation
        computeNorthCompensation();
    }

    /**
     * Uses the sensor manager obtained in init, so init must run first.
     */
    public void destroy() {
        // cancel the location tracker, save GPS-battery
        mSensorManager.unregisterListener(mSensorListener);
        GeoLocationFinder.getInstance().removeListener(this);
    }

    /**
     * Expects a Surface.ROTATION_* constant; it is read on each magnetometer event.
     */
    public void setScreenRotation(int rotation) {
        screenRotation = rotation;
    }

    /*
     * (non-Javadoc)
     * 
     * @see GeoLocationListener#onGPSChanged(double, double, int, int)
     */
    @Override
    public void onGPSChanged(final double latitude, final double longitude, final int accuracy, final int altitude) {
        mLatitude = latitude;
        mLongitude = longitude;
        // Accuracy and altitude are ignored; only the position changes the declination.
        computeNorthCompensation();
    }

    /**
     * compute a compensation matrix, to map the magnetic north to true north.
     */
    private void computeNorthCompensation() {
        // Always uses the time taken in init and sea level. Before the first fix, latitude and
        // longitude are 0.
        GeomagneticField gmf = new GeomagneticField((float) mLatitude, (float) mLongitude, 0, mApproximatedTime);

        // compute the magnetic declination
        double declination = Math.toRadians(-gmf.getDeclination());
        // create the rotation matrix around the z axis;
        mMagneticNorthToTrueNorth[0] = (float) Math.cos(declination);
        // Rotation about z by the negated declination; z and w are unchanged. Example: a
        // declination of 10 degrees gives element 0 = cos(-10 degrees) = 0.985 and element 1 =
        // -sin(-10 degrees) = 0.174.
        mMagneticNorthToTrueNorth[1] = (float) -Math.sin(declination);
        mMagneticNorthToTrueNorth[2] = 0f;
        mMagneticNorthToTrueNorth[3] = 0f;
        mMagneticNorthToTrueNorth[4] = (float) Math.sin(declination);
        mMagneticNorthToTrueNorth[5] = (float) Math.cos(declination);
        mMagneticNorthToTrueNorth[6] = 0f;
        mMagneticNorthToTrueNorth[7] = 0f;
        mMagneticNorthToTrueNorth[8] = 0f;
        mMagneticNorthToTrueNorth[9] = 0f;
        mMagneticNorthToTrueNorth[10] = 1f;
        mMagneticNorthToTrueNorth[11] = 0f;
        mMagneticNorthToTrueNorth[12] = 0f;
        mMagneticNorthToTrueNorth[13] = 0f;
        mMagneticNorthToTrueNorth[14] = 0f;
        mMagneticNorthToTrueNorth[15] = 1f;
    }

    /*
     * (non-Javadoc)
     * 
     * @see GeoLocationListener#isAlertEnabled()
     */
    @Override
    public boolean isAlertEnabled() {
        // disables alert window while waiting for new GPS position
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see GeoLocationListener#onGPSStatusChanged(android.location.GpsStatus, int)
     */
    @Override
    public void onGPSStatusChanged(GpsStatus gpsStatus, int statusType) {

    }

    /*
     * the sensor listener
     */
    private class MySensorListener implements SensorEventListener {
        /**
         * One-element arrays, so dampLowPass can update the caller's timestamp.
         */
        private long[] mLastUpdateTimeGravity = new long[1];
        private long[] mLastUpdateTimeMagnetic = new long[1];

        /**
         * Time windows of smoothed readings that dampHistory averages and prunes as entries age.
         */
        private LinkedList<TimeStampedValues> mGravityHistory = new LinkedList<MySensorListener.TimeStampedValues>();
        private LinkedList<TimeStampedValues> mMagneticHistory = new LinkedList<MySensorListener.TimeStampedValues>();

        Context mContext;
        boolean compassAccurate;

        public MySensorListener(Context context) {
            mContext = context;
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            if (sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                // LOW and UNRELIABLE both rank below MEDIUM and mark the compass inaccurate. Only
                // magnetometer changes are reported, and the initial true set in init is never
                // sent.
                if (accuracy < SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM) {
                    compassAccurate = false;
                }
                else {
                    compassAccurate = true;
                }
                mListener.setCompassAccurate(compassAccurate);
            }
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                // Only stores smoothed gravity; accelerometer events produce no output.
                mGravity = dampLowPass(event.values, mGravity, mLastUpdateTimeGravity);
            }

            if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                mMagnetic = dampLowPass(event.values, mMagnetic, mLastUpdateTimeMagnetic);
                if (mGravity != null) {
                    // Both vectors pass through their history averages here, so the gravity
                    // history gains an entry on each magnetometer event rather than on
                    // accelerometer events.
                    boolean success = SensorManager.getRotationMatrix(inR,
                            I,
                            dampHistory(mGravity, mLastUpdateTimeGravity[0], mGravityHistory),
                            dampHistory(mMagnetic, mLastUpdateTimeMagnetic[0], mMagneticHistory));
                    if (success) {
                        // Maps device axes to screen axes; at ROTATION_0, outR becomes the same
                        // array as inR.
                        switch (screenRotation) {
                        case Surface.ROTATION_0:
                            outR = inR;
                            break;
                        case Surface.ROTATION_90:
                            SensorManager.remapCoordinateSystem(inR, SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, outR);
                            break;
                        case Surface.ROTATION_180:
                            SensorManager.remapCoordinateSystem(inR, SensorManager.AXIS_MINUS_X, SensorManager.AXIS_MINUS_Y, outR);
                            break;
                        case Surface.ROTATION_270:
                            SensorManager.remapCoordinateSystem(inR, SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_X, outR);
                            break;
                        }
                        // Compensation follows the remap, so the declination rotation acts on the
                        // screen-aligned matrix.
                        compensateMagneticNorth(outR);
                        // The listener receives the shared outR array, which later events
                        // overwrite in place.
                        mListener.setOrientation(outR);

                        float[] orientation = new float[3];
                        // getOrientation yields radians in azimuth, pitch and roll order; they are
                        // converted to degrees before onCompassChanged.
                        SensorManager.getOrientation(outR, orientation);
                        orientation[0] = (float) Math.toDegrees(orientation[0]);// azimuth
                        // Rotation around Z-Axis
                        orientation[1] = (float) Math.toDegrees(orientation[1]);// pitch
                        // Rotation around X-Axis
                        orientation[2] = (float) Math.toDegrees(orientation[2]);// roll
                        // Rotation around Y-Axis
                        mListener.onCompassChanged(orientation);
                    }
                }// mGravity != null
            }
        }

        private void compensateMagneticNorth(float[] outR) {
            // The copy keeps the original values while outR is overwritten element by element.
            float[] tmp = outR.clone();
            for (int i = 0; i < 4; i++) {
                for (int j = 0; j < 4; j++) {
                    // Computes M times R in row-major order: element (i, j) is row i of the
                    // compensation matrix dotted with column j of the copy. For example, element 0
                    // = tmp[0]*M[0] + tmp[4]*M[1] + tmp[8]*M[2] + tmp[12]*M[3].
                    outR[i * 4 + j] = tmp[j] * mMagneticNorthToTrueNorth[i * 4] + tmp[j + 4] * mMagneticNorthToTrueNorth[i * 4 + 1] + tmp[j + 8]
                            * mMagneticNorthToTrueNorth[i * 4 + 2] + tmp[j + 12] * mMagneticNorthToTrueNorth[i * 4 + 3];
                }
            }
        }

        /**
         * lastUpdateTime is a one-element array so the caller's timestamp can be updated. The
         * filter runs only once at least the reference delta time has passed; otherwise the
         * previous output, or a copy of the raw input on the first call (the framework reuses the
         * event's array), is returned.
         */
        private float[] dampLowPass(float[] inValues, float[] outValues, long[] lastUpdateTime) {
            // smooth the sensor values, at most once per reference delta time
            if (lastUpdateTime[0] == 0) {
                // The first call only stamps the clock, so dt is 0, the filter is skipped and a
                // copy of the raw values is returned.
                lastUpdateTime[0] = System.currentTimeMillis();
            }
            float dt = System.currentTimeMillis() - lastUpdateTime[0];
            // Example: with a reference value of 20 and 35 ms since the last run, lowPass gets dt
            // 35. At 12 ms the previous output comes back unchanged.
            if (dt >= Utils.getIntFromResource(R.integer.COMPASS_SMOOTH_REFERENCE_DELTATIME, mContext)) {
                // apply lowPass-Filter
                outValues = Utils.lowPass(inValues, outValues, dt, Utils.getFloatFromResource(R.dimen.COMPASS_SMOOTH_REFERENCE_ALPHA, mContext),
                        Utils.getIntFromResource(R.integer.COMPASS_SMOOTH_REFERENCE_DELTATIME, mContext));
                // The stamp advances only when the filter runs, so skipped readings do not shorten
                // the next interval.
                lastUpdateTime[0] = System.currentTimeMillis();
            }
            if (outValues == null) {
                outValues = inValues.clone();
            }
            return outValues;
        }

        /**
         * Appends the new reading, drops entries older than the history max time relative to
         * lastUpdateTime, and returns the element-wise mean of the rest.
         */
        private float[] dampHistory(float[] newValues, long lastUpdateTime, LinkedList<TimeStampedValues> history) {
            history.add(new TimeStampedValues(newValues, lastUpdateTime));
            float[] result = new float[newValues.length];
            ListIterator<TimeStampedValues> it = history.listIterator();
            long maxLifeTime = Utils.getIntFromResource(R.integer.COMPASS_SMOOTH_HISTORY_MAXTIME, mContext);
            float count = 0;
            while (it.hasNext()) {
                TimeStampedValues historyValues = it.next();
                // Example: max time 200, entries stamped 100, 250 and 400, and lastUpdateTime 400.
                // The 100 entry goes (300 > 200) and the other two are averaged. Stamps come from
                // the low-pass clock, so several entries can share one.
                if (lastUpdateTime - historyValues.timestamp > maxLifeTime) {
                    it.remove();
                }
                else {
                    count++;
                    for (int i = 0; i < result.length; i++) {
                        result[i] += historyValues.values[i];
                    }
                }
            }
            if (count > 0) {
                for (int i = 0; i < result.length; i++) {
                    result[i] = result[i] / count;
                }
            }
            else {
                // Falls back to the input array itself when no entry remains.
                result = newValues;
            }
            return result;
        }

        private class TimeStampedValues {
            public float[] values;
            public long timestamp;

            public TimeStampedValues(float[] newValues, long lastUpdateTime) {
                // Cloned so that later changes to the smoothed arrays leave the stored history
                // unchanged.
                values = newValues.clone();
                timestamp = lastUpdateTime;
            }
        }
    }
}
