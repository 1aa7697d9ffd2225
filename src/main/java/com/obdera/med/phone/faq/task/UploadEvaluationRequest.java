/*
 * A Volley GET request that decodes the body with the header charset and parses it with
 * EvaluationResultParser into a string for the success listener.
 */
package com.obdera.med.phone.faq.task;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.med.phone.faq.parser.EvaluationResultParser;

/**
 * 上传评论结果
 */
public class UploadEvaluationRequest extends Request<String> {

	private Response.Listener<String> successListener;

	public UploadEvaluationRequest(String url,
			Response.Listener<String> successListener,
			Response.ErrorListener errorListener) {
		super(Request.Method.GET, url, errorListener);
		this.successListener = successListener;
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		// eval stays null if decoding or parsing throws, and that null is still delivered as a
		// success, not to the error listener.
		String eval = null;
		if (response != null) {
			try {
				String jsonString = new String(response.data,
						HttpHeaderParser.parseCharset(response.headers));
				EvaluationResultParser parser = new EvaluationResultParser();
				eval = parser.parserJSON(jsonString);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return Response.success(eval,
				HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(String response) {
		if (successListener != null) {
			successListener.onResponse(response);
		}
	}
}
