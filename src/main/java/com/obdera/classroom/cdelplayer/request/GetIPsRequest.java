/*
 * A Volley GET request for a device's list of IPs, following the same pattern as the single-IP
 * request. getUrl rebuilds the query on each call with the current time sent as ptime. It adds an
 * MD5 key over the device ID and that time, plus the device, school and site. A reply with code 1
 * delivers its "ip" field to the listener unchanged, as one string.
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

import org.json.JSONObject;

/**
 * 获取IP地址列表
 */
public class GetIPsRequest extends StringRequest {

	private final String TAG = "GetIPsRequest";
	private String deviceID;
	/**
	 * Set only by the three-argument constructor; with the two-argument one it is null when put
	 * into the query map.
	 */
	private String schoolID;

	public GetIPsRequest(String deviceID, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(Method.GET, "", listener, errorListener);
		this.deviceID = deviceID;
	}
	
	public GetIPsRequest(String deviceID,String schoolid, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(Method.GET, "", listener, errorListener);
		this.deviceID = deviceID;
		this.schoolID = schoolid;
	}
	@Override
	protected Response<String> parseNetworkResponse(
			NetworkResponse response) {

		String result;
		try {
			result = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

		} catch (UnsupportedEncodingException e) {
			// Falls back to the platform default charset when the declared one is unsupported.
			result = new String(response.data);
		}

		JSONObject jsonObject;
		try {
			Logger.i(TAG, result);
			// A non-JSON body becomes a VolleyError with no message.
			jsonObject = new JSONObject(result);
			
		} catch (Exception e) {
			e.printStackTrace();
			return Response.error(new VolleyError());
		}

		
		// A missing or non-numeric code reads as 0 and is treated as a failure.
		if(jsonObject.optInt("code")!=1){
			return Response.error(new VolleyError("获取IP列表失败"));
		}
		// optString returns an empty string when "ip" is absent, so such a success delivers "".
		String ip = jsonObject.optString("ip");
		
		return Response.success(ip,
				HttpHeaderParser.parseCacheHeaders(response));
	}
	
	@Override
	public String getUrl() {

		String API="/getiplist.shtm";
		Map<String, String> map = new HashMap<String, String>();
		String time = DateUtil.getString(new Date());
		map.put("ptime", time);
		map.put("deviceID", deviceID);
		map.put("platformSource", "1");
		// Unlike the single-IP request, the key is built from deviceID rather than the platform
		// source, then the same time string sent as ptime, then a fixed suffix.
		map.put("pkey", MD5.getMD5(deviceID + time + "DEVICE_PKEY_SALT_PLACEHOLDER"));
		map.put("schoolID", schoolID);
		map.put("siteID", Constants.SITE_ID);
		
		
		String reqUrl = "http://manage.mobile.example/analysisApi";
		
		// Base path and endpoint are joined before the parameters are appended.
		String url = StringUtil.getRequestUrl(reqUrl+API, map);
		return url;

	}

}
