/*
 * Builds signed GET requests to the location API to report this user's position or to list nearby
 * users, and to the course API to list a user's subjects. Each request puts an MD5 pkey, made from
 * the uid, the request's values, a time and a shared key from config, next to the plain values,
 * then builds the URL from a base property plus an endpoint property. Each location call comes in
 * two overloads: the BDLocation one signs with the fix's own time, and the string one signs with
 * the current time. Results go to one of three FaqRequestInterface callbacks; only listcallback is
 * null-checked, so the other two must be set before their requests.
 */
package com.obdera.med.phone.user.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.baidu.location.BDLocation;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.MD5;
import com.obdera.frame.extra.BaseConfig;
import com.obdera.frame.utils.DateUtil;
import com.obdera.frame.utils.PhoneUtil;
import com.obdera.frame.utils.StringUtil;
import com.obdera.med.phone.app.config.Preference;
import com.obdera.med.phone.app.entity.PageExtra;
import com.obdera.med.phone.course.entity.Subject;
import com.obdera.med.phone.faq.ui.widget.FaqRequestInterface;
import com.obdera.med.phone.user.entity.UserLocationReturnValue;
import com.obdera.med.phone.user.request.GetNearbyUserResquest;
import com.obdera.med.phone.user.request.NearByUserSubjectRequest;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;

public class NearbyUserDataController {
	/**
	 * Used for logging and as the Volley request tag of the location requests.
	 */
	private String TAG = NearbyUserDataController.class.getSimpleName();
	/**
	 * Supplies the per-uid full name, icon URL and nearby-user flag sent with location updates.
	 */
	private Preference mPreference = Preference.getInstance_2();
	private FaqRequestInterface<JSONObject> listcallback;
	private FaqRequestInterface<UserLocationReturnValue> locatcallback;
	private FaqRequestInterface<List<Subject>> subjectcallback;
	/**
	 * Values of the "enable" parameter, picked from the user's stored nearby-user setting.
	 */
	private static final String enable = "1";
	private static final String unable = "0";

	public void setListcallback(FaqRequestInterface<JSONObject> listcallback) {
		this.listcallback = listcallback;
	}

	public void setLocatcallback(
			FaqRequestInterface<UserLocationReturnValue> locatcallback) {
		this.locatcallback = locatcallback;
	}

	public void setSubjectcallback(
			FaqRequestInterface<List<Subject>> subjectcallback) {
		this.subjectcallback = subjectcallback;
	}

	/**
	 * Reports the current fix; the rounded coordinates are used both in pkey and in the
	 * parameters, so the two always agree.
	 */
	public void updateUserLocation(BDLocation location, Context activity,
			Properties pro) {

		Map<String, String> params = new HashMap<String, String>();

		// Coordinates are rounded to two decimals with Locale.US so the separator is always a dot;
		// for example, a latitude of 39.9087 becomes "39.91".
		String pkey = MD5.getMD5(PageExtra.getUid()
				+ String.format(Locale.US, "%.2f", location.getLatitude())
				+ String.format(Locale.US, "%.2f", location.getLongitude())
				+ location.getTime() + pro.getProperty("PERSONAL_KEY1"));

		params.put("pkey", pkey);
		params.put("uid", PageExtra.getUid());
		params.put("username", PageExtra.getUserName());
		params.put("fullname", mPreference.readFullName(PageExtra.getUid()));
		params.put("iconUrl", mPreference.readImageUrl(PageExtra.getUid()));
		try {
			params.put("latitude",
					String.format(Locale.US, "%.2f", location.getLatitude()));
			params.put("longitude",
					String.format(Locale.US, "%.2f", location.getLongitude()));
		} catch (Exception e) {
			Log.e(TAG, "经纬度不是float类型");
			params.put("latitude", "");
			params.put("longitude", "");
		}
		params.put("time", location.getTime() + "");
		// "1" when the stored nearby-user flag for this uid is true, otherwise "0".
		if (mPreference.readNearbyUser(PageExtra.getUid())) {
			params.put("enable", enable);
		} else {
			params.put("enable", unable);
		}

		params.put("appkey", PhoneUtil.getAppKey(activity));
		final String url = StringUtil.getRequestUrl(pro.getProperty("locationapi")
				+ pro.getProperty("UPDATE_LOCATION"), params);

		JsonObjectRequest jsObjRequest = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// Without a listener the response is dropped.
						if (listcallback != null) {
							listcallback.successCallBack(response);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (listcallback != null) {
							listcallback.failCallBack();
						}
					}
				});
		BaseApplication.getInstance().addToRequestQueue(jsObjRequest, TAG);
	}

	public void updateUserLocation(String longitude, String latitude,
			Context activity, Properties pro) {
		// This one formatted time feeds both pkey and the "time" parameter, so they match.
		String time = DateUtil.getString(new Date());

		Map<String, String> params = new HashMap<String, String>();

		params.put("uid", PageExtra.getUid());
		params.put("username", PageExtra.getUserName());
		params.put("fullname", mPreference.readFullName(PageExtra.getUid()));
		params.put("iconUrl", mPreference.readImageUrl(PageExtra.getUid()));
		try {
			// Float.valueOf parses the text before rounding; for example, "116.40739" is sent as
			// "116.41".
			params.put("latitude",
					String.format(Locale.US, "%.2f", Float.valueOf(latitude)));
			params.put("longitude",
					String.format(Locale.US, "%.2f", Float.valueOf(longitude)));
		} catch (Exception e) {
			Log.e(TAG, "经纬度不是float类型");
			params.put("latitude", "");
			params.put("longitude", "");
		}
		// Float.valueOf throws for null or non-numeric text, so pkey signs the coordinate text the
		// parameters carry, blank ones included.
		String pkey = MD5.getMD5(PageExtra.getUid() + params.get("latitude")
				+ params.get("longitude") + time + pro.getProperty("PERSONAL_KEY1"));
		params.put("pkey", pkey);
		params.put("time", time + "");
		if (mPreference.readNearbyUser(PageExtra.getUid())) {
			params.put("enable", enable);
		} else {
			params.put("enable", unable);
		}

		params.put("appkey", PhoneUtil.getAppKey(activity));
		final String url = StringUtil.getRequestUrl(pro.getProperty("locationapi")
				+ pro.getProperty("UPDATE_LOCATION"), params);

		JsonObjectRequest jsObjRequest = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if (listcallback != null) {
							listcallback.successCallBack(response);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (listcallback != null) {
							listcallback.failCallBack();
						}
					}
				});
		BaseApplication.getInstance().addToRequestQueue(jsObjRequest, TAG);
	}

	/**
	 * Requests one page of nearby users between pagestart and pageend, signing the coordinates in
	 * default double form without rounding, for example 39.9087 stays "39.9087", and sending that
	 * same text.
	 */
	public void getNearByUserInfo(BDLocation location, Activity activity,
			int pagestart, int pageend, Properties pro) {
		Map<String, String> params = new HashMap<String, String>();
		String pkey = MD5.getMD5(PageExtra.getUid() + location.getLatitude()
				+ location.getLongitude() + location.getTime()
				+ pro.getProperty("PERSONAL_KEY1"));
		params.put("pkey", pkey);
		params.put("uid", PageExtra.getUid());
		params.put("latitude", location.getLatitude() + "");
		params.put("longitude", location.getLongitude() + "");
		params.put("time", location.getTime() + "");
		params.put("pagestart", pagestart + "");
		params.put("pageend", pageend + "");
		params.put("appkey", PhoneUtil.getAppKey(activity));
		String url = StringUtil.getRequestUrl(pro.getProperty("locationapi")
				+ pro.getProperty("GET_LOCATION"), params);
		GetNearbyUserResquest request = new GetNearbyUserResquest(
				Request.Method.GET, url,
				new Response.Listener<UserLocationReturnValue>() {
					@Override
					public void onResponse(UserLocationReturnValue response) {
						// locatcallback is dereferenced without a check, so setLocatcallback must
						// run first.
						locatcallback.successCallBack(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						locatcallback.failCallBack();
					}
				});

		BaseApplication.getInstance().addToRequestQueue(request, TAG);
	}

	/**
	 * Coordinate texts are signed and sent exactly as given, with the current time as in the other
	 * string overload.
	 */
	public void getNearByUserInfo(String longitude, String latitude,
			Activity activity, int pagestart, int pageend, Properties pro) {
		String time = DateUtil.getString(new Date());
		Map<String, String> params = new HashMap<String, String>();
		String pkey = MD5.getMD5(PageExtra.getUid() + latitude + longitude
				+ time + pro.getProperty("PERSONAL_KEY1"));
		params.put("pkey", pkey);
		params.put("uid", PageExtra.getUid());
		params.put("latitude", latitude);
		params.put("longitude", longitude);
		params.put("time", time + "");
		params.put("pagestart", pagestart + "");
		params.put("pageend", pageend + "");
		params.put("appkey", PhoneUtil.getAppKey(activity));
		String url = StringUtil.getRequestUrl(pro.getProperty("locationapi")
				+ pro.getProperty("GET_LOCATION"), params);
		GetNearbyUserResquest request = new GetNearbyUserResquest(
				Request.Method.GET, url,
				new Response.Listener<UserLocationReturnValue>() {
					@Override
					public void onResponse(UserLocationReturnValue response) {
						locatcallback.successCallBack(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						locatcallback.failCallBack();
					}
				});

		BaseApplication.getInstance().addToRequestQueue(request, TAG);
	}

	/**
	 * Signs with PERSONAL_KEY3 from the app-wide BaseConfig rather than a passed Properties, and
	 * reports the subject list through subjectcallback, which must be set first.
	 */
	public void getMyCourses(String uid) {
		Map<String, String> mParams = new HashMap<String, String>();

		// 接口校验串, 格式为 md5（uid+时间戳+Personal_KEY3约定的字符串）
		String time = DateUtil.getString(new Date());
		String Pkey = MD5.getMD5(uid + time
				+ BaseConfig.getInstance().getConfig().getProperty("PERSONAL_KEY3"));
		mParams.put("pkey", Pkey);
		mParams.put("time", time);
		mParams.put("uid", uid);

		// 接口路径
		String interFace = BaseConfig.getInstance().getConfig()
				.getProperty("NEAR_BY_USER_SUBJECT");
		final String url = StringUtil.getRequestUrl(BaseConfig.getInstance().getConfig()
				.getProperty("courseapi") + interFace, mParams);

		NearByUserSubjectRequest userSubjectRequest = new NearByUserSubjectRequest(
				url, new Response.Listener<List<Subject>>() {
					@Override
					public void onResponse(List<Subject> response) {
						subjectcallback.successCallBack(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						subjectcallback.failCallBack();
					}
				});

		// Queued without a tag, unlike the location requests.
		BaseApplication.getInstance().addToRequestQueue(userSubjectRequest);
	}
}
