/*
 * A Volley GET request that asks the server for one server IP and hands the listener that IP
 * joined to a timeout message. getUrl builds the full query every time it is called, so the empty
 * URL given to the constructors is not the one sent. The query carries the current time, an MD5
 * key over the platform source and that time, the school and the site. parseNetworkResponse
 * decodes the body with the response charset and parses it as JSON. It rejects any code other than
 * 1 and delivers "serverIp#msg".
 */
package com.obdera.classroom.cdelplayer.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.obdera.frame.constant.Constants;
import com.obdera.frame.crypto.MD5;
import com.obdera.frame.log.Logger;
import com.obdera.frame.utils.DateUtil;
import com.obdera.frame.utils.StringUtil;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetIPRequest extends StringRequest {

	private final String TAG = "GetIPRequest";
	/**
	 * Stays empty when the listener-only constructor is used; it is still sent as the schoolID
	 * parameter.
	 */
	private String schoolId = "";

	public GetIPRequest(Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(Method.GET, "", listener, errorListener);
	}
	
	public GetIPRequest(String schoolId,Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(Method.GET, "", listener, errorListener);
		this.schoolId = schoolId;
	}
	
	@Override
	protected Response<String> parseNetworkResponse(
			NetworkResponse response) {

		String result;
		try {
			result = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

		} catch (UnsupportedEncodingException e) {
			// Falls back to the platform default charset when the header names one the runtime
			// does not support.
			result = new String(response.data);
		}

		JSONObject jsonObject;
		try {
			Logger.i(TAG, result);
			// A body that is not valid JSON ends here as a VolleyError with no message.
			jsonObject = new JSONObject(result);
			
		} catch (Exception e) {
			e.printStackTrace();
			return Response.error(new VolleyError());
		}

		
		// optInt yields 0 for a missing or non-numeric code, so such replies also count as
		// failures.
		if(jsonObject.optInt("code")!=1){
			return Response.error(new VolleyError("获取单个IP失败"));
		}
		
		String serverIp = jsonObject.optString("serverIp");
		String timeOut="";
		try {
			// timeParam holds a JSON object encoded as a string. If it is missing or malformed,
			// the exception is only printed and timeOut stays empty, so the result ends in "#".
			timeOut = new JSONObject(jsonObject.optString("timeParam")).optString("msg");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Callers split on "#": serverIp "h1" with msg "m1" gives "h1#m1".
		return Response.success(serverIp+"#"+timeOut,
				HttpHeaderParser.parseCacheHeaders(response));
	}
	
	@Override
	public String getUrl() {

		Map<String, String> map = new HashMap<String, String>();
		String platformSource = "1";
		String time = DateUtil.getString(new Date());
		map.put("time", time);
		map.put("platformSource", platformSource);
		// The same time string must go into both the time parameter and this key. The key is built
		// from platformSource, then time, then a fixed suffix, in that order.
		map.put("pkey", MD5.getMD5(platformSource + time + "PKEY_SALT_PLACEHOLDER"));
		map.put("schoolID", schoolId);
		map.put("siteID", Constants.SITE_ID);
		
		
		String API = "http://manage.mobile.example/analysisApi/getServerIP.shtm";
		String url = StringUtil.getRequestUrl(API, map);
		return url;

	}

}
