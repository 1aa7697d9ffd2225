/*
 * Remembers, per caller-chosen key, when data was last fetched, in a private SharedPreferences
 * file, so callers can decide whether cached API data is stale.
 */
package com.obdera.frame.extra;

import android.content.Context;
import android.content.SharedPreferences;

import com.obdera.frame.activity.BaseApplication;

/**
 * 接口缓存标记: 记下每个接口(按调用方给的key)最后一次取数据的时间, 判断是否该重新请求.
 */
public class ApiCache {
	private static final String CACHE_NAME = "api_cache";
	private static SharedPreferences mSP;

	public static synchronized void init(Context context) {
		if (mSP == null && context != null) {
			mSP = context.getApplicationContext().getSharedPreferences(CACHE_NAME,
					Context.MODE_PRIVATE);
		}
	}

	private static SharedPreferences sp() {
		if (mSP == null) {
			// Falls back to the application context if init() was never called; the result stays
			// null while that context is not set.
			init(BaseApplication.mContext);
		}
		return mSP;
	}

	/** 清除全部标记, 之后每个接口都会重新请求 */
	public static void clearAllCache() {
		SharedPreferences sp = sp();
		if (sp != null) {
			sp.edit().clear().commit();
		}
	}

	/**
	 * 从未取过, 或距上次取数据已超过minutes分钟时返回true.
	 */
	public static boolean isUpdateCache(int minutes, String key) {
		SharedPreferences sp = sp();
		if (sp == null || key == null) {
			return true;
		}
		long last = sp.getLong(key, 0);
		// 0 is the default for an unknown key, meaning the data was never fetched.
		if (last <= 0) {
			return true;
		}
		// For example, minutes 30 gives 1,800,000 ms, so a flag set 31 minutes ago counts as
		// stale; the 60L forces long arithmetic so large minute counts do not overflow int.
		long now = System.currentTimeMillis();
		// 时钟被调回时也重新请求
		return now < last || now - last > minutes * 60L * 1000L;
	}

	/** 记录此key刚刚取过数据 */
	public static void setNowCacheFlag(String key) {
		SharedPreferences sp = sp();
		if (sp != null && key != null) {
			sp.edit().putLong(key, System.currentTimeMillis()).commit();
		}
	}
}
