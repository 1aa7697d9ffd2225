package com.android.volley;

import android.content.Context;

/**
 * Stand-in for the Volley extension VolleyErrorHelper, which is not in public Volley: turns a
 * request error into a message for the user.
 */
public class VolleyErrorHelper {

	/** 无法归类时返回异常自带的信息, 可能为null */
	public static String getMessage(Object error, Context context) {
		if (error instanceof TimeoutError) {
			return "网络请求超时，请稍后重试";
		} else if (error instanceof NoConnectionError) {
			return "无法连接服务器，请检查网络";
		} else if (error instanceof NetworkError) {
			return "网络错误，请稍后重试";
		} else if (error instanceof AuthFailureError) {
			return "身份验证失败";
		} else if (error instanceof ServerError) {
			NetworkResponse response = ((ServerError) error).networkResponse;
			if (response != null) {
				return "服务器错误(" + response.statusCode + ")";
			}
			return "服务器错误";
		} else if (error instanceof ParseError) {
			return "数据解析失败";
		} else if (error instanceof Throwable) {
			return ((Throwable) error).getMessage();
		}
		return null;
	}
}
