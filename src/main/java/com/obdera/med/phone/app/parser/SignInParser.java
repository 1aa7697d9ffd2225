/*
 * Parses sign-in replies into plain values. parse collects the signed dates of a successful reply
 * as Calendar objects, and parseSignIn reads the result of a sign-in call into a SignInInfo.
 */
package com.obdera.med.phone.app.parser;

import android.annotation.SuppressLint;
import android.util.Log;

import com.obdera.med.phone.app.entity.SignInInfo;
import com.obdera.med.phone.app.ui.SignInActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignInParser {
	@SuppressLint("SimpleDateFormat")
	public static List<Calendar> parse(String jsonStr) {
		// Stays null for a code other than 1 or a reply that is not JSON, so callers must check
		// for it.
		List<Calendar> list = null;
		try {
			JSONObject jObj = new JSONObject(jsonStr);
			int code = jObj.optInt("code", 0);
			if (code == 1) {
				// Created before the loop, so a failure on a later entry returns the dates parsed
				// before it.
				list = new ArrayList<Calendar>();
				JSONArray jArray = jObj.getJSONArray("signedDateList");
				JSONObject signedDate = null;
				Calendar cal = null;
				// SimpleDateFormat.parse(String) reads only the leading yyyy-MM-dd and ignores
				// trailing text such as a time; each Calendar is set to midnight of that day in
				// the default time zone.
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
				String tmpDate = "";
				for (int i = 0, len = jArray.length(); i < len; i++) {
					signedDate = (JSONObject) jArray.get(i);
					tmpDate = signedDate.optString("createTime");
					cal = Calendar.getInstance();
					cal.setTime(formatter.parse(tmpDate));
					list.add(cal);
				}
			} else {
			     String msg = jObj.optString("msg", "");
			     Log.v(SignInActivity.TAG, String.format("code=%d,msg=%s.", code, msg));
			}
		} catch (Exception err) {
			err.printStackTrace();
			Log.v(SignInActivity.TAG, "err=" + err.toString());
		}
		return list;
	}

	public static SignInInfo parseSignIn(String jsonStr){
		SignInInfo info = null;
		try {
			// info is created first, so invalid JSON still returns a SignInInfo with its default
			// fields instead of null.
			info = new SignInInfo();
			JSONObject jObj = new JSONObject(jsonStr);
			info.msg = jObj.optString("msg", "");
			info.code = jObj.optInt("code", 0);
			// A missing isSign also reads as 0, so isSign is true unless the reply carries a
			// non-zero value.
			info.isSign = (jObj.optInt("isSign") == 0) ? true : false;
			info.gold = jObj.optInt("gold", 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return info;
	}
}
