/*
 * Converts a list of string maps into JSON array text, one object per map, in list order.
 */
package com.obdera.med.phone.exam.util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * 把若干键值表写成 JSON 数组文字.
 */
public class ExamJsonUtil {

	public static String toJson(List<Map<String, String>> list) {
		JSONArray array = new JSONArray();
		// An empty list produces "[]".
		for (Map<String, String> map : list) {
			array.put(new JSONObject(map));
		}
		return array.toString();
	}
}
