package com.android.volley.toolbox;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Volley extension InputStreamRequestWithObject, which is not in public Volley:
 * the body arrives as a stream in deliverResponse, where the subclass parses it and hands its own
 * object to successListener. getParams gives one map that callers fill after construction; it is
 * sent as the POST body.
 */
public abstract class InputStreamRequestWithObject extends Request<InputStream> {
	protected Response.Listener successListener;
	private final Map<String, String> params = new HashMap<String, String>();

	public InputStreamRequestWithObject(int method, String url, Response.Listener successListener,
			Response.ErrorListener listener) {
		super(method, url, listener);
		this.successListener = successListener;
	}

	@Override
	public Map<String, String> getParams() throws AuthFailureError {
		return params;
	}

	@Override
	protected Response<InputStream> parseNetworkResponse(NetworkResponse response) {
		return Response.success((InputStream) new ByteArrayInputStream(response.data),
				HttpHeaderParser.parseCacheHeaders(response));
	}
}
