/*
 * Fetches a list of questions with a GET request and delivers them as QuestionParent objects. In
 * parseNetworkResponse the body is decoded and given to a QuestionParser built from the stored
 * context, and any exception becomes a ParseError for the error listener. deliverResponse then
 * forwards the parsed list to the success listener.
 */
package com.obdera.med.phone.faq.task;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.med.phone.faq.entity.QuestionParent;
import com.obdera.med.phone.faq.parser.QuestionParser;

import java.util.List;

/**
 * 执行获取问题列表的请求操作
 */
public class GetQuestionRequest extends Request<List<QuestionParent>> {

	/** 成功监听器 */
	private Response.Listener<List<QuestionParent>> successListener;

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
	public GetQuestionRequest(String url, Response.Listener<List<QuestionParent>> successListener, Response.ErrorListener errorListener,
			Context context) {
		super(Method.GET, url, errorListener);
		this.successListener = successListener;
		// The context is stored for building the QuestionParser once a response arrives.
		this.context = context;
	}

	/**
	 * A parse exception is delivered to the error listener as a parse error.
	 */
	@Override
	protected Response<List<QuestionParent>> parseNetworkResponse(NetworkResponse response) {
		// 解析后的数据
		List<QuestionParent> questionList = null;
		// 解析网络数据
		if (response != null) {
			try {
				// The charset is taken from the response headers, and Volley's default is used
				// when none is present.
				String result = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
				QuestionParser questionParser = new QuestionParser(context);
				questionList = questionParser.parserJSON(result);
			} catch (Exception e) {
				e.printStackTrace();
				return Response.error(new ParseError(e));
			}
		}
		// A null list returned by the parser is still delivered as a success; cache handling
		// follows the response headers.
		return Response.success(questionList, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(List<QuestionParent> response) {
		// When the success listener is null, nothing is delivered.
		if (successListener != null)
			successListener.onResponse(response);
	}
}
