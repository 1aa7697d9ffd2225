/*
 * Sends a subscribe request and succeeds only when the reply's "code" is present and not "0". That
 * code string becomes the success value. parseData falls back to "0" for empty text, invalid JSON
 * or a missing code. parseNetworkResponse turns "0", a null result or any exception into a
 * ParseError.
 */
package com.obdera.med.phone.user.request;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.obdera.med.phone.faq.task.BaseRequest;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.frame.extra.BaseConfig;
import com.obdera.frame.log.Logger;
import com.obdera.frame.utils.StringUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscribeReq extends BaseRequest<String> {

	public SubscribeReq(Map<String, String> params, Response.ErrorListener errListener,
			Response.Listener<String> successlistener) {
		// The URL is built from the same configured NEWS_SUBCRIBE_INTERFACE as NewsSubscribeReq.
		// The fixed url below is only logged.
		super(Method.GET, StringUtil.getRequestUrl(BaseConfig.getInstance().getConfig()
				.getProperty("courseapi") + BaseConfig.getInstance().getConfig()
				.getProperty("NEWS_SUBCRIBE_INTERFACE"), params), errListener, successlistener);
		String url = "http://member.example/mobile/classroom/subscribe/insertSubscribeSubject.shtm";
		Logger.i("SubCribeReq", StringUtil.getRequestUrl(url, params));
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		try {
			// A null response leaves "0" and so ends as a ParseError.
			String result = "0";
			if (response != null) {
				String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
				result = parseData(json);
			}
			// For example, {"code":"1"} delivers "1". {"code":"0"} and {} both become a
			// ParseError.
			if (result == null || "0".equals(result)) {
				return Response.error(new ParseError());
			} else {
				return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
			}
		} catch (Exception e) {
			return Response.error(new ParseError(e));
		}

	}

	private String parseData(String json) {
		String result = "0";
		if (StringUtil.isNotNull(json))
			try {
				// optString with a "0" default makes a missing code count as failure without
				// throwing.
				result = new JSONObject(json).optString("code", "0");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		return result;
	}

}
