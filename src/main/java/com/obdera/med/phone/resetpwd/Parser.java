/*
 * Turns two reset-password JSON responses into string maps. Empty or malformed input returns null,
 * and absent fields are filled with fixed defaults.
 */
package com.obdera.med.phone.resetpwd;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Parser {

	/**
	 * 解析发送未检测码返回JSON
	 * @param results
	 * @return
	 */
	public static Map<String, String> parseSendNotVerifyCode(String results) {
		if(TextUtils.isEmpty(results)) {
			return null;
		}
		Map<String, String> result = new HashMap<String, String>();
		JSONObject jObj = null;
		try {
			jObj = new JSONObject(results);
			if (jObj == null) {
				return result;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		// code and verifycode default to "0", msg and uid to empty, so a non-null result always
		// holds all four keys.
		result.put("code", jObj.optString("code", "0"));
		result.put("msg", jObj.optString("msg", ""));
		result.put("uid", jObj.optString("uid", ""));
		result.put("verifycode", jObj.optString("verifycode", "0"));
		return result;
	}

	/**
	 * 解析修改密码
	 * @param result1
	 * @return
	 */
	public static Map<String, String> parseModifyPassword(String result1) {
		if(TextUtils.isEmpty(result1)) {
			return null;
		}
		Map<String, String> result = new HashMap<String, String>();
		JSONObject jObj = null;
		try {
			jObj = new JSONObject(result1);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		// A missing code becomes "-1" here, not the "0" used for the verify-code response.
		result.put("code", jObj.optString("code", "-1"));
		result.put("msg", jObj.optString("msg", ""));
		return result;
	}

}
