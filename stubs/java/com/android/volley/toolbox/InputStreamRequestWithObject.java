package com.android.volley.toolbox;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Stand-in for the Volley extension InputStreamRequestWithObject, which is not in public Volley:
 * the body arrives as a stream in deliverResponse, where the subclass parses it and hands its own
 * object to successListener.
 */
public abstract class InputStreamRequestWithObject extends Request<InputStream> {
	protected Response.Listener successListener;

	public InputStreamRequestWithObject(int method, String url, Response.Listener successListener,
			Response.ErrorListener listener) {
		super(method, url, listener);
		this.successListener = successListener;
	}

	@Override
	protected Response<InputStream> parseNetworkResponse(NetworkResponse response) {
		return Response.success((InputStream) new ByteArrayInputStream(response.data),
				HttpHeaderParser.parseCacheHeaders(response));
	}
}
