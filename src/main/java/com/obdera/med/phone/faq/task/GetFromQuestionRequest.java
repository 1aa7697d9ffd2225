/*
 * Requests questions by their ids with a GET request, where the ids are carried in the caller's
 * url, and returns them as a list of Question. Unlike its sibling requests, the constructor takes
 * the context first. parseNetworkResponse decodes the body and hands it to a QuestionByIdsParser
 * built from that context. deliverResponse then passes the list to the success listener.
 */
package com.obdera.med.phone.faq.task;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.med.phone.faq.entity.Question;
import com.obdera.med.phone.faq.parser.QuestionByIdsParser;

import java.util.List;

/**
 * 通过问题id获取问题的请求操作
 */
public class GetFromQuestionRequest extends Request<List<Question>> {

	/** 成功监听器 */
	private Response.Listener<List<Question>> successListener;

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
	public GetFromQuestionRequest(Context context, String url, Response.Listener<List<Question>> successListener,
			Response.ErrorListener errorListener) {
		super(Method.GET, url, errorListener);
		this.successListener = successListener;
		// The stored context is used only to build the parser for each response.
		this.context = context;
	}

	/**
	 * Exceptions from decoding or parsing are printed and delivered to the error listener as a
	 * parse error.
	 */
	@Override
	protected Response<List<Question>> parseNetworkResponse(NetworkResponse response) {
		// 解析后的数据
		List<Question> questionList = null;
		// 解析网络数据
		if (response != null) {
			try {
				// Decoding uses the charset declared in the response headers; without one,
				// Volley's default charset applies.
				String result = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
				QuestionByIdsParser questionParser = new QuestionByIdsParser(context);
				questionList = questionParser.parserJSON(result);
			} catch (Exception e) {
				e.printStackTrace();
				return Response.error(new ParseError(e));
			}
		}
		// Success is returned even when the parser yields null, so the listener must cope with a
		// null list.
		return Response.success(questionList, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(List<Question> response) {
		// If no success listener was given, the result is simply not delivered.
		if (successListener != null)
			successListener.onResponse(response);
	}

}
