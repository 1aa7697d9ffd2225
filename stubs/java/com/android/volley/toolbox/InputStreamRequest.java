package com.android.volley.toolbox;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Stand-in for the Volley extension InputStreamRequest, which is not in public Volley: hands the
 * response body to the listener as a stream.
 */
public class InputStreamRequest extends Request<InputStream> {
	private final Response.Listener<InputStream> mListener;

	public InputStreamRequest(String url, Response.Listener<InputStream> listener,
			Response.ErrorListener errorListener) {
		this(Method.GET, url, listener, errorListener);
	}

	public InputStreamRequest(int method, String url, Response.Listener<InputStream> listener,
			Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		mListener = listener;
	}

	@Override
	protected Response<InputStream> parseNetworkResponse(NetworkResponse response) {
		return Response.success((InputStream) new ByteArrayInputStream(response.data),
				HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(InputStream response) {
		if (mListener != null) {
			mListener.onResponse(response);
		}
	}
}
