/*
 * A Volley GET request that decodes the body to text and parses it on a new background thread with
 * Parser.parseQuestionResult. It then sends 8 or 9 to the Handler depending on the parse result.
 * The Volley response always carries false.
 */
package com.obdera.med.phone.exam.task;

import android.content.Context;
import android.os.Handler;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

/**
 * 获得试卷题目信息（同步）
 * 
 */
public class PaperQuestionRequest extends Request<Boolean> {
	private Handler handler;

	public PaperQuestionRequest(Handler handler, Context context, String url,
			Response.ErrorListener errorListener) {
		super(Method.GET, url, errorListener);
		this.handler = handler;
	}

	@Override
	protected Response<Boolean> parseNetworkResponse(NetworkResponse response) {
		boolean isInsertSuccess = false;
		try {
			// The charset comes from the response headers. If it is not supported, the exception
			// is caught, no thread starts and no message is sent.
			final String result = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
			// 请求数据完成后解析返回结果
			new Thread() {
				@Override
				public void run() {
					boolean isInsertSuccess = Parser.parseQuestionResult(result);
					// 8: 解析成功, 9: 解析失败
					if (isInsertSuccess) {
						handler.sendEmptyMessage(8);
					} else {
						handler.sendEmptyMessage(9);
					}
				}
			}.start();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return Response.success(isInsertSuccess,
				HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(Boolean isInsertSuccess) {

	}

}
