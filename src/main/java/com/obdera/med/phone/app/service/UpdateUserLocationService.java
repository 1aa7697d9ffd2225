/*
 * One-shot location upload. onStartCommand requests a single location fix with a 30-second
 * timeout. The listener cancels the timeout and stops the client, then upload sends a signed
 * request through the Volley queue. Every ending path calls finish, which clears running and stops
 * the service. Because of running, a second start while one is in flight does nothing.
 */
package com.obdera.med.phone.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.MD5;
import com.obdera.frame.extra.BaseConfig;
import com.obdera.frame.log.Logger;
import com.obdera.frame.utils.PhoneUtil;
import com.obdera.frame.utils.StringUtil;
import com.obdera.med.phone.app.config.Preference;
import com.obdera.med.phone.app.entity.PageExtra;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * 登录后更新用户位置: 定位一次, 把位置上传到附近学员接口(locationapi + UPDATE_LOCATION), 然后停止.
 * 参数和签名与附近学员页面的位置上传相同; 是否对附近学员可见(enable)按用户的设置.
 */
public class UpdateUserLocationService extends Service {
	private static final String TAG = "UpdateUserLocationService";
	/** 定位最长等待时间 */
	private static final long LOCATE_TIMEOUT = 30 * 1000;

	private LocationClient locationClient;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Guards against overlapping starts; finish and onDestroy reset it.
	 */
	private boolean running;

	private final Runnable timeout = new Runnable() {
		@Override
		public void run() {
			Logger.i(TAG, "未取得位置");
			finish();
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (running) {
			return START_NOT_STICKY;
		}
		if (TextUtils.isEmpty(PageExtra.getUid())) {
			stopSelf();
			return START_NOT_STICKY;
		}
		running = true;
		locationClient = new LocationClient(this);
		locationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// Whichever comes first wins. A fix cancels the timeout here, while the timeout
				// path ends the service and onDestroy stops the client.
				handler.removeCallbacks(timeout);
				locationClient.stop();
				if (location == null) {
					finish();
				} else {
					upload(location);
				}
			}
		});
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("gcj02");
		option.setScanSpan(0);// 只定位一次
		locationClient.setLocOption(option);
		// Queued before start, so a fix that never arrives still ends the service after 30
		// seconds.
		handler.postDelayed(timeout, LOCATE_TIMEOUT);
		locationClient.start();
		return START_NOT_STICKY;
	}

	/** 经纬度取两位小数, 签名 uid+纬度+经度+定位时间+PERSONAL_KEY1 */
	private void upload(BDLocation location) {
		Properties pro = BaseConfig.getInstance().getConfig();
		String uid = PageExtra.getUid();
		// The user may have logged out while locating, so the uid is checked again.
		if (TextUtils.isEmpty(uid)) {
			finish();
			return;
		}
		Preference preference = Preference.getInstance_2();
		// Locale.US keeps a dot as the decimal separator on every device locale. For example,
		// 39.9087 becomes "39.91", and the same rounded text goes into both the signature and the
		// parameter.
		String latitude = String.format(Locale.US, "%.2f", location.getLatitude());
		String longitude = String.format(Locale.US, "%.2f", location.getLongitude());
		String time = location.getTime();
		Map<String, String> params = new HashMap<String, String>();
		// The signature covers uid, rounded latitude, rounded longitude and the fix time in that
		// order, so each must be sent exactly as signed.
		params.put("pkey", MD5.getMD5(uid + latitude + longitude + time + pro.getProperty("PERSONAL_KEY1")));
		params.put("uid", uid);
		params.put("username", PageExtra.getUserName());
		params.put("fullname", preference.readFullName(uid));
		params.put("iconUrl", preference.readImageUrl(uid));
		params.put("latitude", latitude);
		params.put("longitude", longitude);
		params.put("time", time);
		params.put("enable", preference.readNearbyUser(uid) ? "1" : "0");
		params.put("appkey", PhoneUtil.getAppKey(this));
		String url = StringUtil.getRequestUrl(pro.getProperty("locationapi") + pro.getProperty("UPDATE_LOCATION"), params);
		StringRequest request = new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				Logger.i(TAG, "更新位置：" + result);
				finish();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.e(TAG, "更新位置失败" + error.toString());
				finish();
			}
		});
		BaseApplication.getInstance().addToRequestQueue(request, TAG);
	}

	private void finish() {
		running = false;
		stopSelf();
	}

	@Override
	public void onDestroy() {
		// Covers the timeout path and external stops too; removing the callback keeps a queued
		// timeout from calling finish after destruction.
		handler.removeCallbacks(timeout);
		if (locationClient != null) {
			locationClient.stop();
		}
		running = false;
		super.onDestroy();
	}
}
