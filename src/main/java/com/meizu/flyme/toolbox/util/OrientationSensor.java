/*
 * Turns accelerometer readings into a screen rotation angle for one listener. start registers at
 * the fastest sensor rate; dispatchOrientation converts each event into whole degrees in 0..359;
 * stop unregisters and drops the listener. Events are ignored while no listener is set, and
 * readings taken with the device lying nearly flat are skipped.
 */
package com.meizu.flyme.toolbox.util;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import androidx.annotation.Nullable;

/**
 * Reads the accelerometer. It reports a single 0..359 degree angle as
 * azimuth; pitch is always 0.
 */
public class OrientationSensor implements SensorEventListener {

    private final SensorManager sensorManager;

    @Nullable
    private final Sensor accelerometer;

    private OrientationListener listener;
    private int lastAccuracy;

    public OrientationSensor(final Activity activity) {
        // 获取窗口管理对象
        activity.getWindow().getWindowManager();

        // 获取传感器管理对象
        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // 获取加速度传感器
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    public void start(OrientationListener orientationListener) {
        // Passing the listener already set does nothing, so repeated start calls do not register
        // again; a different listener replaces the old one and registration is requested again.
        if (listener == orientationListener) {
            return;
        }
        listener = orientationListener;

        if (accelerometer == null) {
            Log.w("Orientation", "Rotation vector sensor not available; will not provide orientation data.");
            return;
        }

        // 注册到传感器
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_FASTEST);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        if (lastAccuracy != accuracy) {
            lastAccuracy = accuracy;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (listener == null) {
            return;
        }

        if (event.sensor == accelerometer) {
            // 真正的方向回调
            dispatchOrientation(event.values);
        }
    }

    public void stop() {
        sensorManager.unregisterListener(this);
        listener = null;
    }

    private void dispatchOrientation(float[] values) {
        final float ax = -values[0];
        final float ay = -values[1];
        final float az = -values[2];
        // Skips readings where gravity lies mostly along the z axis: with ax=1, ay=0, az=3,
        // (1+0)*4=4 is below 9, so nothing is reported.
        if ((ax * ax + ay * ay) * 4 < (az * az)) {
            return;
        }

        int degree;
        // atan2 returns radians in -pi..pi, which are converted to degrees and shifted by -90. For
        // example, ax=0 and ay=-9.8 give atan2(9.8, 0)=90 degrees, and 90-90=0. The loops below
        // wrap the result into 0..359.
        degree = Math.round((float) Math.atan2(-ay, ax) * 57.29578F);
        degree = degree - 90;
        while (degree >= 360) {
            degree -= 360;
        }
        while (degree < 0) {
            degree += 360;
        }

        listener.onOrientationChanged(0, degree);
    }

    public interface OrientationListener {
        void onOrientationChanged(float pitch, float azimuth);
    }
}
