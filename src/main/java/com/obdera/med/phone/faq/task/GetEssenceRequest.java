package com.obdera.med.phone.faq.task;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.med.phone.faq.entity.QuestionParent;
import com.obdera.med.phone.faq.parser.EssenceParser;

import java.util.List;

/**
 * 执行获取精华问题列表的请求操作
 */
public class GetEssenceRequest extends Request<List<QuestionParent>> {

	/** 成功监听器 */
	private Response.Listener<List<QuestionParent>> successListener;

	/** 上下文 */
	private Context context;
	
	/** 学科id */
	private String subjectID;

	/**
	 * 构造方法
	 * 
	 * @param url 请求地址
	 * @param successListener 正常接受后的监听器
	 * @param listener 错误监听器
	 * @param context 上下文
	 * @param subjectID 学科id
	 *            
	 */
	public GetEssenceRequest(String url, Response.Listener<List<QuestionParent>> successListener,
			Response.ErrorListener listener, Context context, String subjectID) {
		// subjectID is stored here because the parser needs it later, when the response arrives.
		super(Request.Method.GET, url, listener);
		this.successListener = successListener;
		this.context = context;
		this.subjectID = subjectID;
	}

	/**
	 * The parser is given both context and subjectID. Any exception is delivered to the error
	 * listener as a parse error.
	 */
	@Override
	protected Response<List<QuestionParent>> parseNetworkResponse(NetworkResponse response) {
		// 解析后的数据
		List<QuestionParent> essenceList = null;
		// 解析网络数据
		if (response != null) {
			try {
				// The charset comes from the headers, with Volley's default used otherwise.
				String result = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
				EssenceParser essenceParser = new EssenceParser(context, subjectID);
				essenceList = essenceParser.parserJSON(result);
			} catch (Exception e) {
				e.printStackTrace();
				return Response.error(new ParseError(e));
			}
		}
		return Response.success(essenceList, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(List<QuestionParent> response) {
		if (successListener != null)
			successListener.onResponse(response);
	}

}
