// Stand-in for the heart-rate sensor SDK of the device maker's phones (a fingerprint-sensor
// heart-rate reader): hands on to the platform heart-rate sensor (Sensor.TYPE_HEART_RATE).
package heartrate.sdk.sensor.core;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class HeartRateMeasurer {

    public interface HeartRateCallback {
        /**
         * state: 0 ready (no finger), 1 measuring, 2 result in value, 3 pressed too hard,
         * 4 bad signal, 5 failed. array holds the sensor's raw values (may be empty).
         */
        void onHeartRateChanged(int value, int state, int[] array);
    }

    private static final int STATE_READY = 0;
    private static final int STATE_MEASURING = 1;
    private static final int STATE_RESULT = 2;
    private static final int STATE_FAILED = 5;

    private final SensorManager mSensorManager;
    private final Sensor mSensor;
    private HeartRateCallback mCallback;
    private boolean mStarted;

    private final SensorEventListener mListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            int[] raw = new int[event.values.length];
            for (int i = 0; i < raw.length; i++) {
                raw[i] = Math.round(event.values[i]);
            }
            int value = raw.length > 0 ? raw[0] : 0;
            int state;
            if (raw.length > 1) {
                // A sensor that reports the SDK's state code (0-5) beside the rate.
                state = raw[1];
            } else if (event.accuracy == SensorManager.SENSOR_STATUS_NO_CONTACT) {
                state = STATE_READY;
            } else if (event.accuracy >= SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM && value > 0) {
                state = STATE_RESULT;
            } else {
                state = STATE_MEASURING;
            }
            report(state == STATE_RESULT ? value : 0, state, raw);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    public HeartRateMeasurer(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mSensor = mSensorManager != null ? mSensorManager.getDefaultSensor(Sensor.TYPE_HEART_RATE) : null;
    }

    public void registerCallback(HeartRateCallback callback) {
        mCallback = callback;
    }

    public void unregisterCallback(HeartRateCallback callback) {
        if (mCallback == callback) {
            mCallback = null;
        }
    }

    /** Reports 0 and listens to the sensor; reports 5 when the device has none. */
    public void start() {
        if (mSensor == null) {
            report(0, STATE_FAILED, new int[0]);
            return;
        }
        if (!mStarted) {
            mStarted = mSensorManager.registerListener(mListener, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
        report(0, mStarted ? STATE_READY : STATE_FAILED, new int[0]);
    }

    public void stop() {
        if (mStarted) {
            mSensorManager.unregisterListener(mListener);
            mStarted = false;
        }
    }

    private void report(int value, int state, int[] array) {
        if (mCallback != null) {
            mCallback.onHeartRateChanged(value, state, array);
        }
    }
}
