/*
 * Wraps the Baidu LocationClient to take a single position fix. The constructor configures the
 * client, and start() begins requests. The first callback writes latitude and longitude to
 * Preference and stops the client. getGPSLocation reads back through Preference, not from the
 * client, so it returns whatever was stored last rather than waiting for a new fix.
 */
package com.obdera.analysis.util;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.obdera.analysis.config.Preference;
import com.obdera.frame.log.Logger;

/**
 * 
 * @ClassName: GPSInfoUtil
 * @Description:GPS获取位置信息工具类
 * 
 */
public class GPSInfoUtil {
	private static final String TAG = "analysis";
	/**
	 * Lazily created with the first caller's Context; later contexts are ignored.
	 */
	private static GPSInfoUtil util;
	private MyLocationListener mMyLocationListener;
	private LocationClient mLocationClient;
	private Preference preference;

	public static GPSInfoUtil getInstance(Context context) {
		if (util == null) {
			util = new GPSInfoUtil(context);
		}
		return util;
	}

	private GPSInfoUtil(Context context) {
		preference = Preference.getInstance(context);
		initGPS(context);
	}

	/**
	 * 初始化
	 * 
	 * @param context
	 */
	private void initGPS(Context context) {
		mLocationClient = new LocationClient(context);
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener);
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving); // 设置定位模式
		option.setCoorType("gcj02"); // 设置返回的坐标类型为gcj02
		// Requests repeat every 1000 ms, but the listener stops the client after its first
		// callback, so each start() yields one fix.
		option.setScanSpan(1000); // 设置发起定位请求的间隔时间为1000ms
		mLocationClient.setLocOption(option);
		Logger.i(TAG, "初始化GPS系统成功");
	}

	public void start() {
		mLocationClient.start();
		Logger.i(TAG, "开始获取GPS坐标");
	}

	public String getGPSLocation() {
		return preference.getGPSLocation();
	}

	/**
	 * 监听类
	 * 
	 */
	private class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Whatever the callback delivers is stored, as decimal strings made by concatenating
			// with "".
			preference.writeGPSLatitude(location.getLatitude() + "");
			preference.writeGPSLongitude(location.getLongitude() + "");
			// After this stop, start() must be called again to get a fresh position.
			mLocationClient.stop();
			Logger.i(TAG,"获取GPS坐标成功，经度："+location.getLongitude()+"，纬度："+location.getLatitude()+"，关闭GPS定位");
		}
	}

}
