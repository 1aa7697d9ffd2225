/*
 * At startup, sets static handles to the application and its context and reads the domain from
 * BaseConfig; it also creates, on demand, one Volley queue that every request shares. Requests
 * carry a tag so that a group can be cancelled together.
 */
package com.obdera.frame.activity;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.obdera.frame.extra.BaseConfig;

/**
 * 应用基类: 保存全局上下文、站点域名和唯一的Volley请求队列.
 */
public class BaseApplication extends Application {
	public static final String TAG = "BaseApplication";
	public static Context mContext;
	/** 站点域名, 来自配置文件domain */
	public static String domain;
	private static BaseApplication mInstance;
	private RequestQueue mRequestQueue;

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		mContext = getApplicationContext();
		// Application.onCreate runs before any activity starts, so mContext and domain are set
		// before screens read them.
		domain = BaseConfig.getInstance().getConfig().getProperty("domain");
	}

	public static synchronized BaseApplication getInstance() {
		return mInstance;
	}

	/**
	 * Created on first use with the application context; synchronized so that concurrent first
	 * calls make only one queue.
	 */
	public synchronized RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(mContext);
		}
		return mRequestQueue;
	}

	public <T> void addToRequestQueue(Request<T> req, String tag) {
		// A null or empty tag falls back to TAG, so untagged requests can still be cancelled with
		// cancelPendingRequests(TAG).
		req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
		getRequestQueue().add(req);
	}

	public <T> void addToRequestQueue(Request<T> req) {
		addToRequestQueue(req, TAG);
	}

	public void cancelPendingRequests(Object tag) {
		// Does nothing if no request was ever queued.
		if (mRequestQueue != null) {
			mRequestQueue.cancelAll(tag);
		}
	}
}
