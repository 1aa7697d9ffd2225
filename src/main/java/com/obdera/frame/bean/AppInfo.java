/*
 * Builds a one-line debug string from the package name, version name and code, channel and appkey,
 * each read through PhoneUtil.
 */
package com.obdera.frame.bean;

import android.content.Context;

import com.obdera.frame.utils.PhoneUtil;

/**
 * 应用信息, 调试日志用.
 */
public class AppInfo {

	/** 包名、版本、渠道和appkey */
	public static String print(Context context) {
		return "app: " + context.getPackageName() + " " + PhoneUtil.getVerName(context) + "("
				+ PhoneUtil.getVerCode(context) + ") channel=" + PhoneUtil.getChannelID(context) + " appkey="
				+ PhoneUtil.getAppKey(context);
	}
}
