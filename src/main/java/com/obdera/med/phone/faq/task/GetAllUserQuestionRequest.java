/*
 * Fetches the questions asked by all users with a GET request and hands them to a listener as a
 * list of Question. Volley calls parseNetworkResponse on a worker thread, where the body is
 * decoded and passed to a QuestionAllUserParser built with the stored context. The outcome then
 * goes to deliverResponse, or to the error listener when a ParseError is returned.
 */
package com.obdera.med.phone.faq.task;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.med.phone.faq.entity.Question;
import com.obdera.med.phone.faq.parser.QuestionAllUserParser;

import java.util.List;

/**
 * 获取所有人提问的问题
 */
public class GetAllUserQuestionRequest extends Request<List<Question>> {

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
	 * @param context
	 *            上下文
	 */
	public GetAllUserQuestionRequest(String url, Response.Listener<List<Question>> successListener, Response.ErrorListener errorListener,
                                     Context context) {
		super(Method.GET, url, errorListener);
		this.successListener = successListener;
		// The context is kept so that each parse can construct its parser.
		this.context = context;
	}

	/**
	 * Any parse failure is returned as a ParseError, so the error listener is told of it.
	 */
	@Override
	protected Response<List<Question>> parseNetworkResponse(NetworkResponse response) {
		// 解析后的数据
		List<Question> questionList = null;
		// 解析网络数据
		if (response != null) {
			try {
				// The charset comes from the response headers; Volley's HttpHeaderParser falls
				// back to its default charset when none is declared.
				String result = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
				QuestionAllUserParser questionAllUserParser = new QuestionAllUserParser(context);
				questionList = questionAllUserParser.parserJSON(result);
			} catch (Exception e) {
				e.printStackTrace();
				return Response.error(new ParseError(e));
			}
		}
		// Whatever the parser returned, null included, counts as a success, so the listener may
		// receive null; the cache entry is built from the response headers.
		return Response.success(questionList, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(List<Question> response) {
		// With no success listener, the parsed result is dropped.
		if (successListener != null)
			successListener.onResponse(response);
	}
}
