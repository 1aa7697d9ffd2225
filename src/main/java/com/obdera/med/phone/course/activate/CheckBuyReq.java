/*
 * Volley GET request that sends cwids with a signed key and yields the first cwid the server marks
 * as bought. createParams builds the query map, and the constructor appends it to a URL formed
 * from two config properties. parseNetworkResponse decodes the body with the response charset and
 * hands it to parseJson.
 */
package com.obdera.med.phone.course.activate;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.classroom.cwarepackage.activate.Config;
import com.obdera.frame.crypto.MD5;
import com.obdera.frame.extra.BaseConfig;
import com.obdera.frame.log.Logger;
import com.obdera.frame.utils.DateUtil;
import com.obdera.frame.utils.StringUtil;
import com.obdera.med.phone.faq.task.BaseRequest;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 判断课程是否购买过 (请求接口)
 */
public class CheckBuyReq extends BaseRequest<String> {


	public CheckBuyReq(Map<String, String> params,
	        Response.ErrorListener errListener,
	        Response.Listener<String> successlistener) {
		super(Request.Method.GET,
		        StringUtil.getRequestUrl(
						BaseConfig.getInstance().getConfig().getProperty("courseapi")
		                + BaseConfig.getInstance().getConfig()
		                        .getProperty("IMOPRT_CWARE_VERIFY"), params),
		        errListener, successlistener);
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		// Any exception during decoding or parsing, including one thrown out of parseJson, is
		// returned as a Volley ParseError instead of propagating.
		try {
			String cwid = "";
			if (response != null) {
				String json = new String(response.data,
				        HttpHeaderParser.parseCharset(response.headers));
				cwid = parseJson(json);
			}

			return Response.success(cwid,
			        HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			return Response.error(new ParseError(e));
		}
	}

	/**
	 * 解析该课程是否已经购买
	 * @param backData
	 * @return
	 */
	private String parseJson(String backData) {

		Logger.i(CheckBuyReq.class.getSimpleName(), backData);
		String hasBuyCwid = "";
		try {
			JSONObject object = new JSONObject(backData);
			// Only code "1" is read; any other code, or JSON that fails to parse, leaves the
			// result as the empty string.
			if ("1".equals(object.optString("code"))) {
				JSONArray array = object.optJSONArray("cwidInfo");
				// Stops at the first entry with payFlag "1", so when several are bought only the
				// earliest in the array is returned. A missing cwidInfo array throws outside the
				// JSONException catch.
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.optJSONObject(i);
					if ("1".equals(obj.optString("payFlag"))) {
						hasBuyCwid = obj.optString("cwid");
						break;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return hasBuyCwid;

	}

	/**
	 * 创建参数 key组成: cwid+time+uid+私钥
	 * 
	 * @param configs
	 * @param uid
	 * @return
	 */
	public static Map<String, String> createParams(List<Config> configs,
	        String uid) {
		Map<String, String> params = new HashMap<String, String>();
		StringBuilder bulider = new StringBuilder();
		int size = configs.size();
		// Joins IDs with commas and no trailing comma, e.g. IDs 12 and 34 give "12,34"; an empty
		// list gives an empty string.
		for (int i = 0; i < size; i++) {
			if (i < size - 1) {
				bulider.append(configs.get(i).getCwId() + ",");
			} else
				bulider.append(configs.get(i).getCwId());

		}
		String cwids = bulider.toString();
		// The same time string is both hashed into pkey and sent as the time parameter, so it is
		// read once.
		String time = DateUtil.getDateString(new Date());
		String pkey = MD5.getMD5(cwids
		        + time
		        + uid
		        + BaseConfig.getInstance().getConfig()
		                .getProperty("PERSONAL_KEY3"));
		params.put("pkey", pkey);
		params.put("time", time);
		params.put("cwid", cwids);
		params.put("uid", uid);
		return params;
	}
}
