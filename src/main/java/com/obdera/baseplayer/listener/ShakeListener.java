/*
 * Watches the accelerometer and reports a tilt to the left or right through OnShakeListener, once
 * per tilt. newInstance keeps a single static instance and the first Context it is given. start
 * finds and registers the sensor, stop unregisters it, and readings are sampled at most once every
 * 70 ms.
 */
package com.obdera.baseplayer.listener;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ShakeListener implements SensorEventListener {
	// 两次检测的时间间隔
	private static final int UPTATE_INTERVAL_TIME = 70;

	// 传感器管理器
	private SensorManager sensorManager;

	// 传感器
	private Sensor sensor;

	// 重力感应监听器
	private OnShakeListener onShakeListener;

	// 上下文
	private static Context context;

	// 上次检测时间
	private long lastUpdateTime;
	
	private boolean screenChange = false;

	private String TAG = ShakeListener.class.getSimpleName();

	// 单例实例
	public static ShakeListener sensor1;

	/**
	 * Only the first Context is stored; later calls return the same instance and ignore their
	 * argument.
	 */
	public static ShakeListener newInstance(Context c) {
		if (sensor1 == null) {
			sensor1 = new ShakeListener();
			context = c;
			return sensor1;
		} else {
			return sensor1;
		}
	}

	// 开始
	public void start() {
		// 获得传感器管理器
		if (sensorManager == null) {
			sensorManager = (SensorManager) context
					.getSystemService(Context.SENSOR_SERVICE);
		}
		if (sensorManager != null) {
			// 获得重力传感器
			if (sensor == null) {
				sensor = sensorManager
						.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			}
		}
		// 注册
		if (sensor != null) {
			sensorManager.registerListener(this, sensor,
					SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	// 停止检测
	public void stop() {
		// Requires start to have run first, because sensorManager is only set there.
		sensorManager.unregisterListener(this);
	}

	// 设置重力感应监听器
	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	// 重力感应器感应获得变化数据
	@Override
	public void onSensorChanged(SensorEvent event) {
		// 现在检测时间
		long currentUpdateTime = System.currentTimeMillis();
		// 两次检测的时间间隔
		long timeInterval = currentUpdateTime - lastUpdateTime;
		// 判断是否达到了检测时间间隔
		if (timeInterval < UPTATE_INTERVAL_TIME)
			return;
		// 现在的时间变成last时间
		lastUpdateTime = currentUpdateTime;
		// 获得x,y,z坐标
		
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];

		// 向左侧倾斜
		if (x > 7.0) {
			if (!screenChange) {
				if (onShakeListener != null) {
					onShakeListener.onShakeLeft();
					screenChange = true;
				}
			}
		}else if (x >= -7.0) {
			screenChange = false;
		}
		// 向右侧倾斜
		if (x < -7.0) {
			if (!screenChange) {
				if (onShakeListener != null) {
					onShakeListener.onShakeRight();
					screenChange = true;
				}
			}
		}else if (x <= 7.0) {
			screenChange = false;
		}
	}

	// 传感器精度更改时调用（这里accuracy参数无用）
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	// 重力感应监听器
	public interface OnShakeListener {

		public abstract void onShakeLeft();

		public abstract void onShakeRight();
	}
}
