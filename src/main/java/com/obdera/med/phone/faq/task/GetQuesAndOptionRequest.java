package com.obdera.med.phone.faq.task;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.frame.log.Logger;
import com.obdera.med.phone.exam.entity.Question;
import com.obdera.med.phone.faq.parser.GetQuesAndOptionParser;

/**
 * 获取一个问答的所有题目和选项
 */
public class GetQuesAndOptionRequest extends Request<Question> {

	/** LOG_TAG */
	private static final String TAG = "GetQuesAndOptionRequest";

	/** 成功监听器 */
	private Response.Listener<Question> successListener;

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
	public GetQuesAndOptionRequest(String url, Response.ErrorListener listener, Response.Listener<Question> successListener,
			Context context) {
		// The error listener comes before the success listener in this constructor.
		super(Method.GET, url, listener);
		this.successListener = successListener;
		this.context = context;
	}

	/**
	 * The result type is the exam Question entity, not the faq one. Parse errors are logged with a
	 * fixed message and delivered as errors.
	 */
	@Override
	protected Response<Question> parseNetworkResponse(NetworkResponse response) {
		// 解析后的数据
		Question question = null;
		// 解析网络数据
		if (response != null) {
			try {

				// Decodes using the header charset, or Volley's default when none is set.
				String result = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
				GetQuesAndOptionParser getQuesAndOptionParser = new GetQuesAndOptionParser(context);
				question = getQuesAndOptionParser.parserJSON(result);
			} catch (Exception e) {
				Logger.i(TAG, "网络数据解析异常");
				return Response.error(new ParseError(e));
			}
		}
		return Response.success(question, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(Question response) {
		if (successListener != null)
			successListener.onResponse(response);
	}

}
