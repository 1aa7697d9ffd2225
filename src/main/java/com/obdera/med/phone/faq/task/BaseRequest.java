package com.obdera.med.phone.faq.task;

import com.android.volley.Request;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

/**
 * 请求基类: 所有请求(Request)类必须继承这个基类,此基类定义了请求(Request)共有的功能
 * 
 * @param <T>
 *            请求返回的数据类型
 */
public abstract class BaseRequest<T> extends Request<T> {

	/** 成功监听器,用于就收请求后的数据处理 */
	private Response.Listener<T> mListener;

	/** 存放post请求需要的参数 */
	private Map<String, String> params;

	/**
	 * 构造一个请求(Request)
	 *
	 * @param method
	 *            get方法或者是post方法
	 * @param url
	 *            根据请求的数据类型拼接而成的请求url
	 * @param errListener
	 *            错误监听器
	 * @param successlistener
	 *            正确监听器
	 */
	public BaseRequest(int method, String url, Response.ErrorListener errListener, Response.Listener<T> successlistener) {
		// Volley routes failures to errListener itself, so this class keeps only the success
		// listener.
		super(method, url, errListener);
		// 初始化变量
		mListener = successlistener;
		// Starts empty, and getParams hands out this same map, so entries put into it are what a
		// POST sends.
		params = new HashMap<String, String>();
	}

	@Override
	protected void deliverResponse(T response) {
		// A null success listener is allowed, and the parsed result is then dropped.
		if (mListener != null) {
			mListener.onResponse(response);
		}
	}

	@Override
	public Map<String, String> getParams() {
		return params;
	}

}
