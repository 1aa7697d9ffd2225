/*
 * A Volley GET request that decodes the response body with the charset from its headers.
 * SaveAnswerParser turns the body into an integer, and deliverResponse passes it to the success
 * listener.
 */
package com.obdera.med.phone.faq.task;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.frame.log.Logger;
import com.obdera.med.phone.faq.parser.SaveAnswerParser;

public class SaveAnswerRequest extends Request<Integer> {

	private Response.Listener<Integer> successListener;
	private Context context;
	private static final String TAG = "SaveAnswerParser";

	public SaveAnswerRequest(String url, Response.ErrorListener errorListener,
			Response.Listener<Integer> successListener, Context context) {
		super(Request.Method.GET, url, errorListener);
		this.successListener = successListener;
		this.context = context;
	}

	@Override
	protected Response<Integer> parseNetworkResponse(NetworkResponse response) {
		// gold stays 0 when decoding or parsing throws. That 0 is still returned through
		// Response.success, so the error listener is not called for a bad body.
		int gold = 0;
		if (response != null) {
			try {
				String jsonString = new String(response.data,
						HttpHeaderParser.parseCharset(response.headers));
				SaveAnswerParser parser = new SaveAnswerParser(context);
				gold = parser.parserJSON(jsonString);
			} catch (Exception e) {
				Logger.i(TAG, "网络数据解析异常");
			}
		}

		return Response.success(gold,
				HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(Integer response) {
		// A null listener simply drops the result.
		if (successListener != null) {
			successListener.onResponse(response);
		}
	}

}
