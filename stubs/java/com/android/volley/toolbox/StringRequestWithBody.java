package com.android.volley.toolbox;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Volley extension StringRequestWithBody, which is not in public Volley: a POST
 * string request whose form fields the caller puts into the live map from getParams() before the
 * request is queued.
 */
public class StringRequestWithBody extends StringRequest {
	private final Map<String, String> mParams = new HashMap<String, String>();

	public StringRequestWithBody(String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(Method.POST, url, listener, errorListener);
	}

	@Override
	public Map<String, String> getParams() throws AuthFailureError {
		return mParams;
	}
}
