/*
 * Turns accelerometer readings into left and right tilt events for one registered OnShakeListener.
 * newInstance keeps a single process-wide instance and the Context from its first call. start
 * looks up the sensor lazily and registers, and stop unregisters. Readings are taken at most every
 * 70 ms. An event fires once per tilt past ±7 on the x axis and is re-armed only after x comes
 * back inside that range.
 */
package com.obdera.med.phone.player.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ShakeListener implements SensorEventListener {

	public static ShakeListener sensor1;
	private static Context context;
	private SensorManager sensorManager;
	private Sensor sensor;
	private long lastUpdateTime;
	/** 每70ms如果满足摇一摇条件就响应一次摇一摇事件 */
	private static final int UPTATE_INTERVAL_TIME = 70;
	private boolean screenChange = false;
	private String TAG = "ShakeListener";
	private OnShakeListener onShakeListener;

	/**
	 * Later calls return the first instance and ignore their Context, so start always uses the
	 * first caller's context.
	 */
	public static ShakeListener newInstance(Context c) {
		if (sensor1 == null) {
			sensor1 = new ShakeListener();
			context = c;
		}
		return sensor1;
	}

	public void start() {
		if (sensorManager == null) {
			sensorManager = (SensorManager) context
					.getSystemService(Context.SENSOR_SERVICE);
		}
		if (sensorManager != null && sensor == null) {
			sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		}

		if (sensor != null) {
			sensorManager.registerListener(this, sensor,
					SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	/**
	 * start must have run first, since sensorManager is assigned only there.
	 */
	public void stop() {
		sensorManager.unregisterListener(this);
	}

	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	public interface OnShakeListener {
		public void onShakeLeft();

		public void onShakeRight();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		long currentUpdateTime = System.currentTimeMillis();
		long timeInterval = currentUpdateTime - lastUpdateTime;
		// Drops readings that arrive within 70 ms of the last accepted one. For example, of
		// readings at 0, 50 and 90 ms, only the first and third are used.
		if (timeInterval < UPTATE_INTERVAL_TIME) {
			return;
		}
		lastUpdateTime = currentUpdateTime;
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];

		// 重力方向：
		if (x > 7) {
			// 左移
			if (!screenChange && (onShakeListener != null)) {
				onShakeListener.onShakeLeft();
				screenChange = true;
			}
		} else if (x < -7) {
			// 右移
			if (!screenChange && (onShakeListener != null)) {
				onShakeListener.onShakeRight();
				screenChange = true;
			}
		} else {
			// Once x is back inside ±7, the latch clears, so the next tilt past either threshold
			// fires again.
			screenChange = false;
		}
	}
}
