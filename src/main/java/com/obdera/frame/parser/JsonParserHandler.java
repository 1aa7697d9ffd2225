/*
 * Contract for type-keyed parsers. RawParserFactory stores each under getDataType, and a later
 * parser with the same name replaces the earlier one.
 */
package com.obdera.frame.parser;

import android.content.Context;

import com.obdera.frame.model.Arg;

/**
 * 按数据类型注册的解析器: 把接口返回的原始内容(本地查询时为null)变成数据.
 */
public interface JsonParserHandler<T> {

	/** 注册用的类型名, 即请求或查询类型的name() */
	String getDataType();

	T parseObject(Context context, Arg arg, String raw);
}
