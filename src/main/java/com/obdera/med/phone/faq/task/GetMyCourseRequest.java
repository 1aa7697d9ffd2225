/*
 * Retrieves the user's courses with a GET request and delivers them as a list of Course. On
 * Volley's worker thread, parseNetworkResponse decodes the body and runs it through a CourseParser
 * that is created with the stored context. deliverResponse later hands that list to the success
 * listener, and exceptions are turned into ParseError for the error listener.
 */
package com.obdera.med.phone.faq.task;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.med.phone.faq.entity.Course;
import com.obdera.med.phone.faq.parser.CourseParser;

import java.util.List;

/**
 * 获取我的课程的请求操作
 */
public class GetMyCourseRequest extends Request<List<Course>> {

	/** 成功监听器 */
	private Response.Listener<List<Course>> successListener;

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
	public GetMyCourseRequest(String url, Response.Listener<List<Course>> successListener, Response.ErrorListener errorListener,
			Context context) {
		super(Method.GET, url, errorListener);
		this.successListener = successListener;
		// The context is needed later, when each response builds its CourseParser.
		this.context = context;
	}

	/**
	 * A parse failure is delivered to the error listener as a ParseError.
	 */
	@Override
	protected Response<List<Course>> parseNetworkResponse(NetworkResponse response) {
		// 解析后的数据
		List<Course> course = null;
		// 解析网络数据
		if (response != null) {
			try {
				// The charset is read from the response headers, with Volley's default used when
				// the headers do not declare one.
				String result = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
				CourseParser getMyCourseParser = new CourseParser(context);
				course = getMyCourseParser.parserJSON(result);
			} catch (Exception e) {
				e.printStackTrace();
				return Response.error(new ParseError(e));
			}
		}
		// A null result from CourseParser still arrives at the listener as a success; caching
		// follows the response headers.
		return Response.success(course, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(List<Course> response) {
		// A null success listener means the parsed courses are discarded.
		if (successListener != null)
			successListener.onResponse(response);
	}

}
