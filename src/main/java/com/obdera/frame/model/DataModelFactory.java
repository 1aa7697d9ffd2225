/*
 * Abstract hook that maps a data type and Arg to a Volley Request wired to the given listeners.
 */
package com.obdera.frame.model;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.obdera.frame.impl.EnumType;

/**
 * 按数据类型生成网络请求, 由应用实现.
 */
public abstract class DataModelFactory {

	public abstract <T> Request<T> getRequest(Context context, EnumType enumType, Response.ErrorListener err,
			Response.Listener listener, Arg arg);
}
