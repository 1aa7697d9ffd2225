/*
 * Sends a Volley POST that registers a user account and turns the XML reply into a ContentValues
 * holding code, uid and sid. The endpoint and signing inputs come from the shared BaseConfig
 * properties, which the constructor reads once. getParams builds the form body with an MD5
 * signature over the trimmed user name, domain, password and two member keys. When the reply's
 * code is "0", parseNetworkResponse passes the returned uid to AToken's upload before wrapping the
 * values as a successful response for the listener.
 */
package com.obdera.frame.extra;

import android.content.ContentValues;
import android.content.Context;
import android.util.Xml;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.frame.analysis.AToken;
import com.obdera.frame.crypto.MD5;
import com.obdera.frame.utils.PhoneUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

import org.xmlpull.v1.XmlPullParser;

public class RegisterRequest extends Request<ContentValues> {
	private Response.Listener<ContentValues> mListener;
	private String userName;
	private String userPsw;
	private String realName;
	private String callPhone;
	private Context context;
	private Properties pro;

	public RegisterRequest(Context context, String userName, String userPassword, String realName, String callphone,
			Response.ErrorListener listener, Response.Listener<ContentValues> response) {
		// The URL given here is empty because Volley reads the address through the overridden
		// getUrl.
		super(com.android.volley.Request.Method.POST, "", listener);
		this.context = context;
		this.userName = userName;
		this.userPsw = userPassword;
		this.realName = realName;
		this.callPhone = callphone;
		pro = BaseConfig.getInstance().getConfig();
		mListener = response;
	}

	@Override
	protected void deliverResponse(ContentValues response) {
		if (mListener != null) {
			mListener.onResponse(response);
		}
	}

	@Override
	public String getUrl() {
		// Joins the courseapi base and the USER_REGISTER path; String.valueOf turns a missing base
		// into the text "null".
		String url = (new StringBuilder(String.valueOf(pro.getProperty("courseapi"))))
				.append(pro.getProperty("USER_REGISTER")).toString();

		return url;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		Map<String, String> params = new HashMap<String, String>();
		String Domain = pro.getProperty("domain");
		String PersonalKey = "android";
		String PersonalKey1 = pro.getProperty("PERSONAL_KEY1");
		// The hash covers the trimmed user name, domain, untrimmed password, the literal "android"
		// and PERSONAL_KEY1 in that order. The username field below is also trimmed so that it
		// matches the hashed value.
		String PKey = MD5.getMD5(userName.trim() + Domain + userPsw
				+ PersonalKey + PersonalKey1);
		params.put("mid", PhoneUtil.getDeviceUniqueID(context));
		params.put("username", userName.trim());
		params.put("passwd", userPsw);
		params.put("realname", realName.trim());
		params.put("mobile", callPhone);
		params.put("pkey", PKey);
		params.put("domain", Domain);
		// A new random long is drawn on each call, so repeated bodies differ.
		params.put("random", String.valueOf(new Random().nextLong()));
		params.put("memberlevel", PersonalKey);
		params.put("memberkey", "YOUR_MEMBER_KEY");
		params.put("appKey", PhoneUtil.getAppKey(context));
		params.put("level", PhoneUtil.getUnionID(context));
		return params;
	}

	@Override
	protected Response<ContentValues> parseNetworkResponse(
			NetworkResponse response) {
		Response res = null;
		if (response != null)
			try {
				InputStream in = new ByteArrayInputStream(response.data);
				ContentValues cv = parseUser(in);
				// Only code "0" triggers the token upload with the parsed uid; other codes still
				// reach the listener as a success.
				if (cv.getAsString("code").equals("0")) {
					new AToken(context).upload(cv.getAsString("uid"));
				}
				if (cv != null)
					res = Response.success(cv,
							HttpHeaderParser.parseCacheHeaders(response));
				else
					res = Response.error(new VolleyError());
			} catch (Exception e) {
				// Any parse or upload exception becomes a VolleyError that carries the cause.
				res = Response.error(new VolleyError(e));
			}
		return res;
	}

	/**
	 * Walks the XML with a pull parser, creating the map at START_DOCUMENT. It copies the text of
	 * the code, ssouid (stored as uid) and sid tags, matched case-insensitively; any parser error
	 * yields null.
	 */
	private ContentValues parseUser(InputStream result) {
		XmlPullParser parser = Xml.newPullParser();
		ContentValues cv = null;
		try {
			parser.setInput(result, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					cv = new ContentValues();
					break;
				case XmlPullParser.START_TAG:
					if (parser.getName().equalsIgnoreCase("code")) {
						cv.put("code", parser.nextText());
					} else if (parser.getName().equalsIgnoreCase("ssouid")) {
						cv.put("uid", parser.nextText());
					} else if (parser.getName().equalsIgnoreCase("sid")) {
						cv.put("sid", parser.nextText());
					}
				}
				// nextText leaves the parser on the END_TAG, so next() moves past it.
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			cv = null;
		}
		return cv;
	}
}
