/*
 * Volley GET that registers a login session id with the passport service as the user's current
 * session. The URL carries the command, sid, last uid, a timestamp and a pkey MD5 signature over a
 * fixed key string followed by time, command, sid and uid; RequestApi assembles the query string.
 * The XML reply is scanned for its first code element, and on "1" the sid is saved in the shared
 * preferences before the code reaches the listener.
 */
package com.obdera.frame.extra;

import android.content.Context;
import android.util.Xml;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.frame.crypto.MD5;
import com.obdera.frame.utils.DateUtil;

import java.io.ByteArrayInputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * 登录后的处理: 向通行证声明本次登录的sid为该用户当前的登录(cmd=ucChkUserLogin, selfsid=1),
 * 此前在其它设备上的登录随之失效, 那里的WatchDog会收到"-7"并提示被踢下线.
 * 成功(code "1")时保存sid, 供WatchDog检查登录状态. 回调得到XML中的code.
 */
public class LoginDisposeRequest extends Request<String> {
	private static final String CHECK_LOGIN_URL = "http://portal.example/api/index.php";
	private static final String CMD = "ucChkUserLogin";

	private Response.Listener<String> mListener;
	/**
	 * Kept for parseNetworkResponse, which saves it only when the server confirms.
	 */
	private String sid;

	public LoginDisposeRequest(Context context, String sid, Response.ErrorListener listener,
			Response.Listener<String> response) {
		super(Method.GET, getDisposeUrl(sid), listener);
		this.sid = sid;
		mListener = response;
	}

	private static String getDisposeUrl(String sid) {
		// A null sid is sent and signed as an empty string.
		sid = sid == null ? "" : sid;
		// Read from preferences, so it is empty unless PreferenceManager.setLastUid has run before
		// this request.
		String uid = PreferenceManager.getLastUid();
		// The same time string goes into both the time parameter and the signature, so the server
		// can recompute pkey.
		String time = DateUtil.getString(new Date());
		Map<String, String> params = new HashMap<String, String>();
		params.put("cmd", CMD);
		params.put("sid", sid);
		params.put("ssouid", uid);
		params.put("selfsid", "1");
		params.put("time", time);
		// The concatenation order is what gets hashed: key string, time, command, sid, uid.
		params.put("pkey", MD5.getMD5("YOUR_LOGIN_CHECK_KEY" + time + CMD + sid + uid));
		return RequestApi.getRequestUrl(CHECK_LOGIN_URL, params);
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
			String code = null;
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new ByteArrayInputStream(response.data), "UTF-8");
			int eventType = parser.getEventType();
			// Stops at the first code element.
			while (eventType != XmlPullParser.END_DOCUMENT && code == null) {
				if (eventType == XmlPullParser.START_TAG
						&& parser.getName().equalsIgnoreCase("code")) {
					code = parser.nextText().trim();
				}
				eventType = parser.next();
			}
			if (code == null) {
				return Response.error(new VolleyError("no code"));
			}
			if ("1".equals(code)) {
				// Saved on Volley's worker thread, before the listener sees the code.
				PreferenceManager.getPreference().saveString("sid", sid);
			}
			return Response.success(code, HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			return Response.error(new VolleyError(e));
		}
	}
}
