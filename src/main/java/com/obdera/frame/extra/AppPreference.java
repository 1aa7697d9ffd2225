/*
 * Singleton wrapper over one private SharedPreferences file with typed getters and savers; every
 * save commits synchronously.
 */
package com.obdera.frame.extra;

import android.content.Context;
import android.content.SharedPreferences;

import com.obdera.frame.activity.BaseApplication;

/**
 * 应用首选项: 全应用共用一个SharedPreferences文件, 子类(app的Preference)在此基础上增加读写方法.
 */
public class AppPreference {
	/** 首选项文件名, PreferenceManager与AppPreference共用 */
	public static final String PREFERENCE_NAME = "app_preference";
	private static AppPreference mInstance;
	/**
	 * Protected so subclasses can read and write further keys in the same file.
	 */
	protected SharedPreferences mSP;

	protected AppPreference() {
		// BaseApplication.mContext must be set before the first getInstance(), otherwise
		// construction throws NullPointerException.
		mSP = BaseApplication.mContext.getSharedPreferences(PREFERENCE_NAME,
				Context.MODE_PRIVATE);
	}

	public static synchronized AppPreference getInstance() {
		if (mInstance == null) {
			mInstance = new AppPreference();
		}
		return mInstance;
	}

	public String getString(String key, String defaultValue) {
		return mSP.getString(key, defaultValue);
	}

	public void saveString(String key, String value) {
		// commit() writes to disk on the calling thread before returning.
		mSP.edit().putString(key, value).commit();
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		return mSP.getBoolean(key, defaultValue);
	}

	public void saveBoolean(String key, boolean value) {
		mSP.edit().putBoolean(key, value).commit();
	}

	public int getInt(String key, int defaultValue) {
		return mSP.getInt(key, defaultValue);
	}

	public void saveInt(String key, int value) {
		mSP.edit().putInt(key, value).commit();
	}

	public void remove(String key) {
		mSP.edit().remove(key).commit();
	}
}
