/*
 * A Volley GET request that passes the response bytes to Parser.parseQzPaperPart on a new
 * background thread, then sends PAPER_PART_SUCCESS to the Handler. The Volley response always
 * carries false and deliverResponse is empty, so the Handler message is the only signal.
 */
package com.obdera.med.phone.exam.task;

import android.content.Context;
import android.os.Handler;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayInputStream;

/**
 * 获得试卷部分信息（同步）
 * 
 */
public class PaperPartRequest extends Request<Boolean> {
	public static final int PAPER_PART_SUCCESS = 3;
	public static final int PAPER_PART_FAULT = -3;
	private Handler handler;
	private Context context;

	public PaperPartRequest(Handler handler, Context context, String url,
			Response.ErrorListener errorListener) {
		super(Method.GET, url, errorListener);
		this.handler = handler;
		this.context = context;
	}

	@Override
	protected Response<Boolean> parseNetworkResponse(NetworkResponse response) {
		boolean isInsertSuccess = false;
		try {
			final ByteArrayInputStream result = new ByteArrayInputStream(
					response.data);
			// 请求数据完成后解析INPUTSTREAM
			new Thread() {
				@Override
				public void run() {
					Parser.parseQzPaperPart(result, context);
					// Sent whenever parseQzPaperPart returns without throwing; this class never
					// sends PAPER_PART_FAULT.
					handler.sendEmptyMessage(PAPER_PART_SUCCESS);
				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return Response.success(isInsertSuccess,
				HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(Boolean isInsertSuccess) {
	}

}
