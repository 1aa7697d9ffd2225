package com.obdera.med.phone.faq.task;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.med.phone.faq.entity.FaqChapterInfo;
import com.obdera.med.phone.faq.parser.ChapterParser;

/**
 * 得到章节的请求操作
 */
public class GetChapterRequest extends Request<FaqChapterInfo> {

	/** 成功监听器 */
	private Response.Listener<FaqChapterInfo> successListener;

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
	public GetChapterRequest(String url, Response.Listener<FaqChapterInfo> successListener, Response.ErrorListener errorListener,
			Context context) {
		super(Method.GET, url, errorListener);
		this.successListener = successListener;
		this.context = context;
	}

	/**
	 * The result is a single FaqChapterInfo rather than a list. On any parse exception a
	 * ParseError is delivered to the error listener.
	 */
	@Override
	protected Response<FaqChapterInfo> parseNetworkResponse(NetworkResponse response) {
		// 解析后的数据
		FaqChapterInfo chapterInfos = null;
		// 解析网络数据
		if (response != null) {
			try {
				// The charset is read from the response headers, and Volley's default applies when
				// it is absent.
				String result = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
				ChapterParser chapterParser = new ChapterParser(context);
				chapterInfos = chapterParser.parserJSON(result);
			} catch (Exception e) {
				e.printStackTrace();
				return Response.error(new ParseError(e));
			}
		}
		return Response.success(chapterInfos, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(FaqChapterInfo response) {
		// A null listener simply discards the parsed chapter info.
		if (successListener != null)
			successListener.onResponse(response);
	}

}
