/*
 * A Volley Request base whose subclasses supply parseNetworkResponse. Volley then passes the
 * parsed value to deliverResponse, which forwards it to the listener, and failures go to the
 * ErrorListener given to the superclass. start puts the request on the application's request
 * queue. DataModel's cancel is met by Volley's own Request.cancel. jsonString gives subclasses the
 * body decoded with the charset from the Content-Type header.
 */
package com.obdera.frame.model;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.obdera.frame.activity.BaseApplication;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * 网络请求类型的数据模型: 子类解析返回内容, 结果在主线程交给监听器.
 */
public abstract class ApiRequest<T> extends Request<T> implements DataModel<T> {
	/** 返回头没写编码时按UTF-8解码 */
	private static final String DEFAULT_CHARSET = "UTF-8";
	private final Response.Listener<T> mListener;

	public ApiRequest(Context context, String url, Response.ErrorListener err, Response.Listener<T> listener) {
		// Requests built without a method use GET.
		this(Method.GET, context, url, err, listener);
	}

	public ApiRequest(int method, Context context, String url, Response.ErrorListener err,
			Response.Listener<T> listener) {
		super(method, url, err);
		mListener = listener;
	}

	@Override
	protected void deliverResponse(T response) {
		if (mListener != null) {
			mListener.onResponse(response);
		}
	}

	/** 加入应用的请求队列 */
	@Override
	public void start() {
		BaseApplication.getInstance().addToRequestQueue(this);
	}

	/** 按返回头的编码把返回内容转成字符串 */
	protected String jsonString(NetworkResponse response) {
		String charset = charsetOf(response.headers);
		try {
			// If the named charset is unsupported, it retries with UTF-8 and finally with the
			// platform default, so a bad header never throws.
			return new String(response.data, charset);
		} catch (UnsupportedEncodingException e) {
			try {
				return new String(response.data, DEFAULT_CHARSET);
			} catch (UnsupportedEncodingException e1) {
				return new String(response.data);
			}
		}
	}

	private static String charsetOf(Map<String, String> headers) {
		if (headers == null) {
			return DEFAULT_CHARSET;
		}
		String contentType = null;
		// Header names match case-insensitively; if several match, the last one seen wins.
		for (Map.Entry<String, String> entry : headers.entrySet()) {
			if ("Content-Type".equalsIgnoreCase(entry.getKey())) {
				contentType = entry.getValue();
			}
		}
		if (contentType != null) {
			// Example: "text/html; Charset=\"GBK\"" splits into "text/html" and "
			// Charset=\"GBK\"", whose key matches case-insensitively, and the quotes are stripped,
			// giving GBK.
			for (String param : contentType.split(";")) {
				// The limit of 2 keeps a value that contains '=' whole.
				String[] pair = param.trim().split("=", 2);
				if (pair.length == 2 && "charset".equalsIgnoreCase(pair[0].trim())) {
					return pair[1].trim().replace("\"", "");
				}
			}
		}
		return DEFAULT_CHARSET;
	}
}
