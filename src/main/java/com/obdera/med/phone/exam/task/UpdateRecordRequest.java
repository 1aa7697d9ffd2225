/*
 * A Volley GET request that decodes the response body, hands it to
 * UpdateRecordService.parseSynPaperScore on a new thread, and then sends UPDATERECORD_SUCCESS to
 * the Handler.
 */
package com.obdera.med.phone.exam.task;

import android.os.Handler;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

/**
 * 答题记录题目同步请求
 */
public class UpdateRecordRequest extends Request<Boolean> {
	private Handler handler;
	UpdateRecordService updateRecordService;
	public UpdateRecordRequest(Handler handler,UpdateRecordService updateRecordService, String url,
			Response.ErrorListener errorListener) {
		super(Method.GET, url, errorListener);
		this.handler = handler;
		this.updateRecordService = updateRecordService;
	}
	public static final int UPDATERECORD_SUCCESS = 1;
	public static final int UPDATERECORD_FAULT = -1;
	/**
	 * Empty, so the Boolean result is discarded; callers learn of completion only through the
	 * handler message.
	 */
	@Override
	protected void deliverResponse(Boolean response) {
		
	}

	@Override
	protected Response<Boolean> parseNetworkResponse(NetworkResponse response) {
		// Never set to true, so the result given to Volley is always false.
		boolean isInsertSuccess=false;
		try {
			String result=null;
			// Uses the charset named in the response headers, or Volley's default when none is
			// given.
			result = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			final String re=result;
			//在线程中解析json数据
			new Thread(){
				public void run() {
					updateRecordService.parseSynPaperScore(re);
					// Sent after parseSynPaperScore returns.
					handler.sendEmptyMessage(UPDATERECORD_SUCCESS);
				}
			}.start();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Response.success(isInsertSuccess,HttpHeaderParser.parseCacheHeaders(response));
	}
}
