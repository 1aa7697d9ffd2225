package com.baidu.location;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for the Baidu location SDK's BDLocation, which can't be had here: one fix taken from
 * an android.location.Location (coordinates as the device gives them, not converted to gcj02).
 */
public class BDLocation {
	private final double latitude;
	private final double longitude;
	private final String time;

	BDLocation(android.location.Location fix) {
		latitude = fix.getLatitude();
		longitude = fix.getLongitude();
		// 与SDK一样, 定位时间为 yyyy-MM-dd HH:mm:ss
		long when = fix.getTime() > 0 ? fix.getTime() : System.currentTimeMillis();
		time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(when));
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getTime() {
		return time;
	}
}
