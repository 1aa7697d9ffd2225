/*
 * Builds a one-line debug string of brand and model, system version, resolution, operator and
 * device id, each fetched from PhoneUtil on every call.
 */
package com.obdera.frame.bean;

import android.content.Context;

import com.obdera.frame.utils.PhoneUtil;

/**
 * 设备信息, 调试日志用.
 */
public class DeviceInfo {

	/** 机型、系统版本、分辨率、运营商和设备号 */
	public static String print(Context context) {
		return "device: " + PhoneUtil.getBrandModel(context) + " android " + PhoneUtil.getPhoneVersion(context)
				+ " " + PhoneUtil.getResolution(context) + " " + PhoneUtil.getOperator(context) + " id="
				+ PhoneUtil.getDeviceUniqueID(context);
	}
}
