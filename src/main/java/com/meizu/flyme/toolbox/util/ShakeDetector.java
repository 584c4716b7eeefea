/*
 * Turns accelerometer events into shake callbacks. start registers this object as listener. Each
 * event is classed as strong or weak and appended to a time-ordered window. Once the window is
 * long enough and mostly strong, it is emptied and onShake runs. stop unregisters and clears, so
 * start works again, and window samples are recycled through a small pool instead of allocating
 * one per event.
 */
package com.meizu.flyme.toolbox.util;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Detects phone shaking using the accelerometer.
 */
public class ShakeDetector implements SensorEventListener {

	/**
	 * Compared against the acceleration magnitude in m/s²; gravity alone is about 9.8, so a device
	 * at rest stays below it.
	 */
	private static final int SHAKE_THRESHOLD = 13;

	/**
	 * Time in nanosecond to phrase a shake.
	 */
	private static final long PHRASE_TIME = 250 * 1000 * 1000;

	/**
	 * Events span in nanosecond, older events are dropped from the window.
	 */
	private static final long EVENT_SPAN = 500 * 1000 * 1000;

	private final ShakeListener listener;
	private Sensor accelerometer;
	private SensorManager sensorManager;
	private int threshold = SHAKE_THRESHOLD;

	private final SampleWindow sampleWindow = new SampleWindow();

	public ShakeDetector(ShakeListener listener) {
		this.listener = listener;
	}

	/**
	 * Starts listening for shakes on devices with appropriate hardware.
	 *
	 * @return true if the device supports shake detection.
	 */
	public boolean start(SensorManager sensorManager) {
		// A second start while running does nothing and reports success.
		if (accelerometer != null) {
			return true;
		}
		accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (accelerometer != null) {
			this.sensorManager = sensorManager;
			sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_FASTEST);
		}
		return accelerometer != null;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// Do nothing.
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		boolean accelerating = isShake(event);
		long timestamp = event.timestamp;
		sampleWindow.add(timestamp, accelerating);
		if (sampleWindow.isShaking()) {
			// Clearing first keeps the same samples from firing another shake on the next event.
			sampleWindow.clear();
			listener.onShake();
		}
	}

	/**
	 * Stops listening.
	 */
	public void stop() {
		if (accelerometer != null) {
			sampleWindow.clear();
			sensorManager.unregisterListener(this, accelerometer);
			sensorManager = null;
			accelerometer = null;
		}
	}

	/**
	 * Acceleration has been enough to be considered a shake.
	 */
	private boolean isShake(SensorEvent event) {
		float ax = event.values[0];
		float ay = event.values[1];
		float az = event.values[2];
		// Comparing squared values avoids a square root: with threshold 13 the test is squaredNorm
		// > 169.
		float squaredNorm = ax * ax + ay * ay + az * az;
		return squaredNorm > threshold * threshold;
	}

	/**
	 * Called when a shake has been detected.
	 */
	public interface ShakeListener {
		void onShake();
	}

	static class SampleWindow {
		private int count;
		private int accelerateCount;
		private Sample head;
		private Sample tail;
		private final SamplePool pool = new SamplePool();

		void add(long timestamp, boolean accelerating) {
			// Samples older than EVENT_SPAN before the new timestamp are dropped before it is
			// appended.
			trimBefore(timestamp - EVENT_SPAN);
			Sample sample = pool.obtain();
			sample.timestamp = timestamp;
			sample.accelerating = accelerating;
			// A pooled sample still links into the pool chain, so next must be reset before it
			// becomes the tail.
			sample.next = null;
			if (tail != null) {
				tail.next = sample;
			}
			tail = sample;
			if (head == null) {
				head = sample;
			}
			count++;
			if (accelerating) {
				accelerateCount++;
			}
		}

		boolean isShaking() {
			// Needs at least PHRASE_TIME between oldest and newest sample and about three quarters
			// strong samples, computed with shifts: count 8 needs 4 + 2 = 6, count 5 needs 2 + 1 =
			// 3.
			return tail != null && head != null && (tail.timestamp - head.timestamp >= PHRASE_TIME)
					&& (accelerateCount >= (count >> 1) + (count >> 2));
		}

		void clear() {
			Sample sample;
			while ((sample = head) != null) {
				head = sample.next;
				pool.recycle(sample);
			}
			tail = null;
			count = 0;
			accelerateCount = 0;
		}

		void trimBefore(long threshold) {
			// Trimming stops once fewer than four samples remain, so at least three old samples
			// survive; the subtraction orders the timestamps.
			while (count >= 4 && head != null && threshold - head.timestamp > 0) {
				Sample sample = head;
				if (sample.accelerating) {
					accelerateCount--;
				}
				count--;
				head = sample.next;
				if (head == null) {
					tail = null;
				}
				pool.recycle(sample);
			}
		}
	}

	static class Sample {
		long timestamp;
		boolean accelerating;
		Sample next;
	}

	static class SamplePool {
		private Sample head;

		/**
		 * Reuses a recycled sample when one exists, otherwise allocates.
		 */
		Sample obtain() {
			Sample res;
			if (head == null) {
				res = new Sample();
			} else {
				res = head;
				head = res.next;
			}
			return res;
		}

		void recycle(Sample sample) {
			sample.next = head;
			head = sample;
		}
	}

}
