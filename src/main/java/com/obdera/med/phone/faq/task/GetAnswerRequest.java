/*
 * Loads a list of answers with a GET request and passes them to a success listener. The response
 * body is decoded on Volley's worker thread and turned into Answer objects by an AnswerParser that
 * is built with the stored context. deliverResponse then forwards the list to the listener, while
 * any parse failure goes to the error listener instead.
 */
package com.obdera.med.phone.faq.task;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.med.phone.faq.entity.Answer;
import com.obdera.med.phone.faq.parser.AnswerParser;

import java.util.List;

/**
 * 执行获取回答列表的请求操作
 */
public class GetAnswerRequest extends Request<List<Answer>> {

	/** 成功接受消息时的监听器 */
	private Response.Listener<List<Answer>> successListener;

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
	public GetAnswerRequest(String url, Response.Listener<List<Answer>> successListener, Response.ErrorListener errorListener, Context context) {
		super(Method.GET, url, errorListener);
		this.successListener = successListener;
		// The context is held only until parsing, where it is handed to a new AnswerParser.
		this.context = context;
	}

	/**
	 * A parse exception is caught and printed, and the result is delivered as a parse error.
	 */
	@Override
	protected Response<List<Answer>> parseNetworkResponse(NetworkResponse response) {
		// 解析后的数据
		List<Answer> answerList = null;
		// 解析网络数据
		if (response != null) {
			try {
				// The body bytes are decoded with the charset named in the response headers, or
				// with Volley's default when there is none.
				String result = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
				AnswerParser answerParser = new AnswerParser(context);
				answerList = answerParser.parserJSON(result);
			} catch (Exception e) {
				e.printStackTrace();
				return Response.error(new ParseError(e));
			}
		}
		// A null list from the parser is still wrapped as a success, and the cache metadata is
		// taken from the same response.
		return Response.success(answerList, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(List<Answer> response) {
		// The null check makes a missing success listener a silent no-op.
		if (successListener != null)
			successListener.onResponse(response);
	}

}
