/*
 * Fetches the question categories with a GET request and returns them as a list of Category.
 * Parsing happens on Volley's worker thread: the body is decoded and handed to a CategoryParser
 * constructed with the stored context. The resulting list reaches the success listener through
 * deliverResponse, and any exception reaches the error listener as a ParseError.
 */
package com.obdera.med.phone.faq.task;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.med.phone.faq.entity.Category;
import com.obdera.med.phone.faq.parser.CategoryParser;

import java.util.List;

/**
 * 执行获取问题分类的请求操作
 */
public class GetQuestionCategoryRequest extends Request<List<Category>> {

	/** 成功监听器 */
	private Response.Listener<List<Category>> successListener;

	/** 上下文 */
	private Context context;

	/**
	 * 构造方法
	 * 
	 * @param url
	 *            请求地址
	 * @param successListener
	 *            正常接受后的监听器
	 * @param errorListener
	 *            错误监听器
	 */
	public GetQuestionCategoryRequest(String url, Response.Listener<List<Category>> successListener,
			Response.ErrorListener errorListener, Context context) {
		super(Method.GET, url, errorListener);
		this.successListener = successListener;
		// The context is stored because the parser for each response is constructed from it.
		this.context = context;
	}

	/**
	 * Any exception is printed and delivered to the error listener as a parse error.
	 */
	@Override
	protected Response<List<Category>> parseNetworkResponse(NetworkResponse response) {
		// 解析后的数据
		List<Category> questionCategoryList = null;
		// 解析网络数据
		if (response != null) {
			try {
				// The body is decoded with the charset from the response headers, or with Volley's
				// default if none is given.
				String result = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
				CategoryParser questionCategoryParser = new CategoryParser(context);
				questionCategoryList = questionCategoryParser.parserJSON(result);
			} catch (Exception e) {
				e.printStackTrace();
				return Response.error(new ParseError(e));
			}
		}
		// Even a null list from the parser is reported as a success, and cache headers decide how
		// the entry is cached.
		return Response.success(questionCategoryList, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(List<Category> response) {
		// Results are delivered only when a success listener was supplied.
		if (successListener != null)
			successListener.onResponse(response);
	}

}
