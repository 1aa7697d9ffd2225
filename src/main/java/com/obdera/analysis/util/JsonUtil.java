/*
 * Turns business data into JSON. getMobileJson builds an object whose "phone" part comes from the
 * list's first entry and whose "apprun" array has one element per list entry. getAppInfoJson
 * serializes a list reflectively through Gson.
 */
package com.obdera.analysis.util;

import com.obdera.analysis.entity.AppRunTimeInfo;
import com.google.gson.Gson;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: JsonUtil
 * @Description: 把业务数据转成JSON数据
 * 
 * 
 */
public class JsonUtil {

	public static String getMobileJson(List<AppRunTimeInfo> appList) {
		JSONObject jsonObject = new JSONObject();
		JSONObject phone = new JSONObject();
		JSONObject apprun1 = new JSONObject();
		// Device fields come from the first entry only. An empty list throws here, before the try
		// block.
		AppRunTimeInfo app = appList.get(0);
		JSONArray apprun = new JSONArray();
		try {
			// 构造Phone信息
			phone.put("brand", app.getMobileModel());
			phone.put("deviceid", app.getDeviceId());
			phone.put("platform", app.getMobileSystem());
			phone.put("resolution", app.getResolution());
			phone.put("version", app.getSystemVersion());
			jsonObject.put("phone", phone);
			// The first entry is included again here, so for three entries: phone from entry 0,
			// apprun of length 3.
			for (AppRunTimeInfo appRunTimeInfo : appList) {
				// 构造应用运行信息
				JSONObject apprun2 = new JSONObject();
				apprun2.put("appversion", appRunTimeInfo.getAppVersion());
				apprun2.put("network", appRunTimeInfo.getNetType());
				// "operatorer" is the field name actually emitted, and receivers match on it as
				// written.
				apprun2.put("operatorer", appRunTimeInfo.getOperator());
				apprun2.put("runtime", appRunTimeInfo.getRunTime());
				apprun2.put("uid", appRunTimeInfo.getUid());
				apprun.put(apprun2);
			}
			jsonObject.put("apprun", apprun);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject.toString();
	}

	/**
	 * An empty list yields "[]".
	 */
	public static String getAppInfoJson(List<Object> list) {
		Gson gson = new Gson();
		return gson.toJson(list);
	}

}
