package com.obdera.med.phone.faq.task;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.frame.log.Logger;
import com.obdera.med.phone.faq.daytest.DayInfo;
import com.obdera.med.phone.faq.parser.GetCalendarRecordParser;

import java.util.List;

/**
 * 得到日历信息
 */
public class GetCalendarRecordRequest extends Request<List<DayInfo>> {

	/** LOG_TAG */
	private static final String TAG = "GetCalendarRecordRequest";

	/** 成功监听器 */
	private Response.Listener<List<DayInfo>> successListener;

	/** 上下文 */
	private Context context;

	/**
	 * 构造方法
	 * 
	 * @param url
	 *            请求地址
	 * @param listener
	 *            错误监听器
	 * @param successListener
	 *            正常接受后的监听器
	 * @param context
	 *            上下文
	 */
	public GetCalendarRecordRequest(String url, Response.ErrorListener listener, Response.Listener<List<DayInfo>> successListener,
                                    Context context) {
		// This constructor takes the error listener before the success listener, which is the
		// reverse of most sibling requests.
		super(Method.GET, url, listener);
		this.successListener = successListener;
		this.context = context;
	}

	/**
	 * Parse failures are logged through Logger with a fixed message and are delivered to the
	 * error listener as a ParseError.
	 */
	@Override
	protected Response<List<DayInfo>> parseNetworkResponse(NetworkResponse response) {
		// 解析后的数据
		List<DayInfo> dayInfos = null;
		// 解析网络数据
		if (response != null) {
			try {
				// Decodes the body using the header charset, or Volley's default when the header
				// gives none.
				String result = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
				GetCalendarRecordParser getMyCourseParser = new GetCalendarRecordParser(context);
				dayInfos = getMyCourseParser.parserJSON(result);
			} catch (Exception e) {
				Logger.i(TAG, "网络数据解析异常");
				return Response.error(new ParseError(e));
			}
		}
		return Response.success(dayInfos, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(List<DayInfo> response) {
		if (successListener != null)
			successListener.onResponse(response);
	}

}
