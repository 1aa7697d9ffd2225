/*
 * Derives a per-device key string as the MD5 of PhoneUtil.getAndroidID.
 */
package com.obdera.frame.utils;

import android.content.Context;

import com.obdera.frame.crypto.MD5;

/**
 * 本机加密密钥.
 */
public class KeyUtil {

	/**
	 * 本机文件/数据的AES密钥: ANDROID_ID(见PhoneUtil.getAndroidID)的MD5, 同一设备始终相同.
	 */
	public static String getKeyAndroidId(Context context) {
		return MD5.getMD5(PhoneUtil.getAndroidID(context));
	}
}
