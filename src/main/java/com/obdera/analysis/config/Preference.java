/*
 * Stores the SDK's last known latitude and longitude as strings in a private SharedPreferences
 * file through one process-wide instance; the two values are written separately and read back
 * together as one "latitude,longitude" string.
 */
package com.obdera.analysis.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 统计SDK自己的首选项: 最近一次定位的经纬度.
 */
public class Preference {
	private static final String NAME = "analysis";
	private static final String GPS_LATITUDE = "gps_latitude";
	private static final String GPS_LONGITUDE = "gps_longitude";
	private static Preference instance;
	private SharedPreferences sp;

	private Preference(Context context) {
		sp = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Built lazily from the application context on the first call, so later callers share it
	 * whatever context they pass; synchronized so two threads cannot create two instances.
	 */
	public static synchronized Preference getInstance(Context context) {
		if (instance == null) {
			instance = new Preference(context);
		}
		return instance;
	}

	public void writeGPSLatitude(String latitude) {
		sp.edit().putString(GPS_LATITUDE, latitude).commit();
	}

	public void writeGPSLongitude(String longitude) {
		sp.edit().putString(GPS_LONGITUDE, longitude).commit();
	}

	/** "纬度,经度", 未定位过时为空串 */
	public String getGPSLocation() {
		String latitude = sp.getString(GPS_LATITUDE, "");
		String longitude = sp.getString(GPS_LONGITUDE, "");
		// A missing coordinate gives the empty string, so a half-written pair is never returned,
		// e.g. latitude "39.9" with no longitude yields "".
		if (latitude.length() == 0 || longitude.length() == 0) {
			return "";
		}
		return latitude + "," + longitude;
	}
}
