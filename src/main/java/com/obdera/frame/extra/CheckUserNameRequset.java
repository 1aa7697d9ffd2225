/*
 * Volley GET request that asks the passport service whether a user name exists, with its URL built
 * by RequestApi from RequestType.REQUEST_CHECKNAME. The reply is parsed as XML on Volley's worker
 * thread, and the text of the first code element is delivered to the listener. A body without one,
 * or one that fails to parse, goes to the error listener instead.
 */
package com.obdera.frame.extra;

import android.util.Xml;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.constant.RequestType;
import com.obdera.frame.model.Arg;

import java.io.ByteArrayInputStream;

import org.xmlpull.v1.XmlPullParser;

/**
 * 注册前检查用户名: GET 通行证接口 cmd=ucChkExist(地址和签名由RequestApi生成).
 * 回调得到XML中的code: "1" 用户名已存在, "0" 可以注册, "-1" 参数或签名错误.
 */
public class CheckUserNameRequset extends Request<String> {
	private Response.Listener<String> mListener;

	public CheckUserNameRequset(String userName, Response.ErrorListener listener,
			Response.Listener<String> response) {
		// The URL comes from a static helper because super() must run before instance fields
		// exist.
		super(Method.GET, getCheckUrl(userName), listener);
		mListener = response;
	}

	private static String getCheckUrl(String userName) {
		RequestType rt = RequestType.REQUEST_CHECKNAME;
		// arg is a field on a shared static RequestType value, so it is set immediately before the
		// URL is built from it.
		rt.arg = new Arg.Builder().arg1(userName == null ? "" : userName.trim()).builderArg();
		return new RequestApi(BaseApplication.mContext).getRequestUrl(rt);
	}

	@Override
	protected void deliverResponse(String code) {
		if (mListener != null) {
			mListener.onResponse(code);
		}
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new ByteArrayInputStream(response.data), "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG
						&& parser.getName().equalsIgnoreCase("code")) {
					return Response.success(parser.nextText().trim(),
							HttpHeaderParser.parseCacheHeaders(response));
				}
				eventType = parser.next();
			}
			return Response.error(new VolleyError("no code"));
		} catch (Exception e) {
			return Response.error(new VolleyError(e));
		}
	}
}
