/*
 * Volley GET that logs a member in with user name and password, with URL and signature produced by
 * RequestApi for RequestType.REQUEST_LOGIN. The XML reply is read element by element into a
 * ContentValues, mapping tag names to the keys listed above. A reply without a code is an error;
 * code "0" also uploads the push token for the returned uid before the values are delivered.
 */
package com.obdera.frame.extra;

import android.content.ContentValues;
import android.content.Context;
import android.util.Xml;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.frame.analysis.AToken;
import com.obdera.frame.bean.LoginInfo;
import com.obdera.frame.constant.RequestType;
import com.obdera.frame.model.Arg;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

/**
 * 会员登录: GET MEMBER_API+USER_LOGIN(地址和签名由RequestApi生成), 解析会员服务器返回的XML.
 * 结果ContentValues的键: code(0成功, -1参数错误, -4密码错误, -5用户不存在), uid, sid, imgurl,
 * fullName, mobilePhone, email.
 */
public class LoginRequest extends Request<ContentValues> {
	private Response.Listener<ContentValues> mListener;
	/**
	 * Kept for the push-token upload after a successful login.
	 */
	private Context context;

	public LoginRequest(Context context, String userName, String userPsw,
			Response.ErrorListener listener, Response.Listener<ContentValues> response) {
		super(Method.GET, getLoginUrl(context, userName, userPsw), listener);
		this.context = context;
		mListener = response;
	}

	private static String getLoginUrl(Context context, String userName, String userPsw) {
		LoginInfo info = new LoginInfo();
		// The name is trimmed while the password is passed unchanged; null becomes an empty string
		// for both.
		info.userName = userName == null ? "" : userName.trim();
		info.password = userPsw == null ? "" : userPsw;
		RequestType rt = RequestType.REQUEST_LOGIN;
		// arg is set on the shared RequestType value just before the URL is built from it.
		rt.arg = new Arg.Builder().object(info).builderArg();
		return new RequestApi(context).getRequestUrl(rt);
	}

	@Override
	protected void deliverResponse(ContentValues response) {
		if (mListener != null) {
			mListener.onResponse(response);
		}
	}

	@Override
	protected Response<ContentValues> parseNetworkResponse(NetworkResponse response) {
		try {
			InputStream in = new ByteArrayInputStream(response.data);
			ContentValues cv = parseUser(in);
			// parseUser returns a non-null map, but a reply without a code element leaves code
			// unset, which is treated as an error.
			if (cv == null || cv.getAsString("code") == null) {
				return Response.error(new VolleyError("no login code"));
			}
			// The token upload runs on Volley's worker thread during parsing, before the listener
			// is called.
			if ("0".equals(cv.getAsString("code"))) {
				// 登录成功后上传推送token与用户的对应关系
				new AToken(context).upload(cv.getAsString("uid"));
			}
			return Response.success(cv, HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			return Response.error(new VolleyError(e));
		}
	}

	private ContentValues parseUser(InputStream result) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		ContentValues cv = new ContentValues();
		parser.setInput(result, "UTF-8");
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG) {
				String name = parser.getName();
				// Tags match ignoring case, and a repeated tag overwrites the earlier value;
				// ssouid is stored as uid, fullname as fullName, mobile as mobilePhone.
				if (name.equalsIgnoreCase("code")) {
					// Values are not trimmed, so whitespace around the element text stays in the
					// result.
					cv.put("code", parser.nextText());
				} else if (name.equalsIgnoreCase("ssouid")) {
					cv.put("uid", parser.nextText());
				} else if (name.equalsIgnoreCase("sid")) {
					cv.put("sid", parser.nextText());
				} else if (name.equalsIgnoreCase("imgurl")) {
					cv.put("imgurl", parser.nextText());
				} else if (name.equalsIgnoreCase("fullname")) {
					cv.put("fullName", parser.nextText());
				} else if (name.equalsIgnoreCase("mobile")) {
					cv.put("mobilePhone", parser.nextText());
				} else if (name.equalsIgnoreCase("email")) {
					cv.put("email", parser.nextText());
				}
			}
			eventType = parser.next();
		}
		return cv;
	}
}
