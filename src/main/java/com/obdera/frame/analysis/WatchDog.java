/*
 * Background thread that checks whether the logged-in session is still valid and broadcasts a kick
 * action when the server reports code -7. A Timer (addInterval) and direct callers
 * (addImmediately) put signed KickRequest objects on a blocking queue, each only when the queue is
 * empty. The run method takes them one by one and, when the network is up, forwards them to the
 * application's Volley queue. The response XML is parsed for its code element in
 * parseNetworkResponse and acted on in deliverResponse, while quit stops both the timer and the
 * loop.
 */
package com.obdera.frame.analysis;

import android.content.Intent;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.MD5;
import com.obdera.frame.extra.AppPreference;
import com.obdera.frame.extra.PreferenceManager;
import com.obdera.frame.extra.RequestApi;
import com.obdera.frame.utils.DateUtil;
import com.obdera.frame.utils.NetUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * 看门狗，定时检查用户登录状态，被踢下线时发送广播
 */
public class WatchDog extends Thread {
	public static final String TAG = "WatchDog";

	/**
	 * Suggested period for addInterval: 2 × 60 × 1000 = 120000 ms, two minutes.
	 */
	public static final long DEFAULT_INTERVAL_TIME = 2 * 60 * 1000;
	public static final String BRAOADCAST_ACTION_KICK = "android.intent.action.BRAOADCAST_ACTION_KICK";
	private static final String CHECK_LOGIN_URL = "http://portal.example/api/index.php";

	/**
	 * volatile so that run, after the interrupt, sees the flag that quit set on another thread.
	 */
	private volatile boolean mQuit = false;
	private final BlockingQueue<Request<?>> mQueue = new LinkedBlockingQueue<Request<?>>();
	private Timer timer;
	/**
	 * Static, so the 10-second throttle in addImmediately applies across all WatchDog instances;
	 * the start value 0 lets the first call through.
	 */
	private static long time = 0;

	public WatchDog() {
		timer = new Timer();
	}

	public void quit() {
		try {
			// The flag is set before interrupt so the InterruptedException in run finds it and
			// returns; an interrupt without the flag does not end the loop.
			mQuit = true;
			if (timer != null) {
				timer.cancel();
			}
			interrupt();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		while (true) {
			Request<?> request = null;
			try {
				request = mQueue.take();
			} catch (InterruptedException e) {
				if (mQuit) {
					return;
				}
			}
			Log.i(TAG, "WatchDog take");
			try {
				if (NetUtil.detectAvailable(BaseApplication.mContext)) {
					Log.i(TAG, "WatchDog run");
					// Without a network the taken request is dropped, not re-queued; the next
					// check comes from the timer or addImmediately.
					BaseApplication.getInstance().addToRequestQueue(request);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.i(TAG, "WatchDog exception");
			}
		}
	}

	/**
	 * 除了定时器之外，还有单击事件会调用此方法，加入时间限制 每10秒中只能执行一次
	 */
	public void addImmediately() {
		// For example, with calls at 0 ms and 4000 ms the second sees 4000 < 10000 and returns,
		// while a call at 12000 ms passes and resets the mark.
		long temp = System.currentTimeMillis() - time;
		if (temp < 10 * 1000) {
			return;
		}
		time = System.currentTimeMillis();
		// Adding only to an empty queue keeps checks from piling up while an earlier one is still
		// waiting.
		if (mQueue != null && mQueue.isEmpty()) {
			Log.i(TAG, "WatchDog addImmediately");
			mQueue.add(new KickRequest(getRequestUrl()));
		}
	}

	/**
	 * @param time
	 *            时间间隔，单位毫秒
	 */
	public void addInterval(long time) {
		if (time <= 0) {
			Log.i(TAG, "WatchDog period<=0 return ");
			return;
		}
		if (timer != null) {
			try {
				// The first check runs 1500 ms after scheduling, then once every time ms.
				// Scheduling on a cancelled timer throws IllegalStateException, which is only
				// logged.
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						if (mQueue != null && mQueue.isEmpty()) {
							Log.i(TAG, "WatchDog addInterval");
							mQueue.add(new KickRequest(getRequestUrl()));
						}
					}
				}, 1500, time);
			} catch (IllegalStateException e) {
				e.printStackTrace();
				Log.i(TAG, "IllegalStateException");
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				Log.i(TAG, "IllegalArgumentException");
			}
		}
	}

	class KickRequest extends Request<String> {

		public KickRequest(String url) {
			super(Method.GET, url, null);
		}

		@Override
		protected Response<String> parseNetworkResponse(
				NetworkResponse response) {
			String code = null;
			try {
				InputStream is = new ByteArrayInputStream(response.data);
				code = parse(is);
			} catch (Exception e) {
				e.printStackTrace();
				return Response.error(new ParseError());
			}
			return Response.success(code,
					HttpHeaderParser.parseCacheHeaders(response));
		}

		@Override
		protected void deliverResponse(String code) {
			// Only code -7 triggers the broadcast; any other value, including the empty string
			// from a failed parse, is ignored.
			if ("-7".equals(code)) {
				Log.i(TAG, "WatchDog sendBroadcast");
				sendBroadcast();
			}
		}

		/**
		 * 根据xml中的code来判断用户的状态
		 */
		private String parse(InputStream in) {
			String code = "";
			try {
				DocumentBuilderFactory dbf = DocumentBuilderFactory
						.newInstance();
				// 禁止DOCTYPE，防止外部实体注入；解析器不支持时忽略
				try {
					dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				} catch (Exception ignored) {
				}
				DocumentBuilder db = dbf.newDocumentBuilder();
				Document doc = db.parse(in);
				Element root = doc.getDocumentElement();
				// Takes the text of the first code element anywhere under the root; a missing or
				// empty element leaves code as the empty string.
				Node node = root.getElementsByTagName("code").item(0);
				if (node != null && node.getFirstChild() != null) {
					code = node.getFirstChild().getNodeValue();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.i(TAG, "code=" + code);
			return code;
		}

	}

	private void sendBroadcast() {
		// 发送广播
		Intent intent = new Intent();
		intent.setAction(BRAOADCAST_ACTION_KICK);
		BaseApplication.mContext.sendBroadcast(intent);
	}

	private String getRequestUrl() {
		Map<String, String> params = new HashMap<String, String>();
		String sid = AppPreference.getInstance().getString("sid", "");
		String uid = PreferenceManager.getLastUid();
		String time = DateUtil.getString(new Date());
		// The signature covers the fixed key, time, command, sid and uid in that order and is
		// rebuilt with the current time on every call; sid falls back to the empty string when
		// none is stored.
		String pkey = MD5.getMD5("YOUR_LOGIN_CHECK_KEY" + time + "ucChkUserLogin"
				+ sid + uid);
		params.put("sid", sid);
		params.put("cmd", "ucChkUserLogin");
		params.put("ssouid", uid);
		params.put("selfsid", "0");
		params.put("time", time);
		params.put("pkey", pkey);
		String url = RequestApi.getRequestUrl(CHECK_LOGIN_URL, params);
		Log.i(TAG, "url=" + url);
		return url;
	}

}
