/*
 * Static helpers that read device identity, package version, display, operator and manifest
 * meta-data. Each one catches lookup failures and returns "", 0 or a fallback in place of
 * throwing. Identity falls back in stages: getDeviceUniqueID uses the IMEI when usable, and
 * otherwise getAndroidID. getAndroidID in turn uses ANDROID_ID, or a UUID stored in the
 * frame_device preferences on first use, so a blank ANDROID_ID still yields a value that stays the
 * same until app data is cleared.
 */
package com.obdera.frame.utils;

import java.util.UUID;
import java.util.regex.Pattern;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

/**
 * 设备与应用信息: 设备标识、版本号、清单meta-data中的appkey/渠道等.
 */
public class PhoneUtil {

	/** 清单meta-data: 应用key */
	public static final String META_APPKEY = "APPKEY";
	/** 清单meta-data: 渠道号 */
	public static final String META_CHANNEL = "UMENG_CHANNEL";
	/** 清单meta-data: 联盟号, 缺省用渠道号 */
	public static final String META_UNION = "UNIONID";

	private static final String PREF_NAME = "frame_device";
	private static final String PREF_UUID = "uuid";

	/**
	 * Matches 11 digits: a 1, then 3 to 9, then nine more digits.
	 */
	private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

	/**
	 * 设备唯一标识: 能取到时用IMEI, 否则用ANDROID_ID(见getAndroidID).
	 */
	public static String getDeviceUniqueID(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// getDeviceId can throw SecurityException without the phone-state permission; the
			// catch below falls back to the Android ID.
			String imei = tm == null ? null : tm.getDeviceId();
			// A blank or all-zero IMEI is treated as missing; the returned value is trimmed.
			if (imei != null && imei.trim().length() > 0 && !isZeros(imei)) {
				return imei.trim();
			}
		} catch (Exception e) {
			// 没有权限或系统不再提供IMEI
		}
		return getAndroidID(context);
	}

	/**
	 * Settings.Secure.ANDROID_ID; 取不到时用首次生成并保存在本地的UUID.
	 */
	public static String getAndroidID(Context context) {
		String id = null;
		try {
			id = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			id = null;
		}
		// A blank ID is treated as missing and falls back to the stored UUID.
		if (id != null && id.trim().length() > 0) {
			return id.trim();
		}
		SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		String uuid = sp.getString(PREF_UUID, null);
		if (uuid == null) {
			// Stored with commit, which writes synchronously, so the next call reads the same
			// 32-character hex string.
			uuid = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString(PREF_UUID, uuid).commit();
		}
		return uuid;
	}

	/**
	 * 清单meta-data APPKEY, 没有时为"".
	 */
	public static String getAppKey(Context context) {
		return getMetaData(context, META_APPKEY);
	}

	/**
	 * 清单meta-data UMENG_CHANNEL, 没有时为"".
	 */
	public static String getChannelID(Context context) {
		return getMetaData(context, META_CHANNEL);
	}

	/**
	 * 清单meta-data UNIONID, 没有时用渠道号.
	 */
	public static String getUnionID(Context context) {
		String union = getMetaData(context, META_UNION);
		// An empty or missing UNIONID falls back to the channel ID.
		return union.length() > 0 ? union : getChannelID(context);
	}

	public static String getVerName(Context context) {
		PackageInfo info = packageInfo(context);
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	public static int getVerCode(Context context) {
		PackageInfo info = packageInfo(context);
		// Returns 0 when package info can't be read.
		return info == null ? 0 : info.versionCode;
	}

	/**
	 * 品牌和型号, 如"Xiaomi MI 6".
	 */
	public static String getBrandModel(Context context) {
		return Build.BRAND + " " + Build.MODEL;
	}

	/**
	 * 系统版本, 如"Android 4.4.2".
	 */
	public static String getPhoneVersion(Context context) {
		return "Android " + Build.VERSION.RELEASE;
	}

	/**
	 * 屏幕分辨率"宽*高".
	 */
	public static String getResolution(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels + "*" + dm.heightPixels;
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 运营商名称, 没有SIM卡时为"".
	 */
	public static String getOperator(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// Tries the SIM operator name first, then the network operator name; any exception
			// gives "".
			String name = tm == null ? null : tm.getSimOperatorName();
			if (name == null || name.length() == 0) {
				name = tm == null ? null : tm.getNetworkOperatorName();
			}
			return name == null ? "" : name;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 11位手机号, 1开头第二位3-9.
	 */
	public static boolean checkPhoneNumber(String phone) {
		// The number is trimmed before matching, so surrounding spaces are allowed.
		return phone != null && PHONE.matcher(phone.trim()).matches();
	}

	public static boolean hasKitkat() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

	private static String getMetaData(Context context, String name) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle meta = ai.metaData;
			// Any meta-data type is turned into a string, so a value the manifest stores as an
			// integer such as 123 comes back as "123".
			if (meta != null && meta.get(name) != null) {
				return String.valueOf(meta.get(name)).trim();
			}
		} catch (Exception e) {
			// 取不到按没有配置处理
		}
		return "";
	}

	private static PackageInfo packageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Also returns true for an empty string; getDeviceUniqueID checks the length before calling
	 * it.
	 */
	private static boolean isZeros(String str) {
		for (int i = 0; i < str.length(); i++) {
			if (str.charAt(i) != '0') {
				return false;
			}
		}
		return true;
	}
}
