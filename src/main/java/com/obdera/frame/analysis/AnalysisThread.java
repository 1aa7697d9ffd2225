/*
 * run sleeps one interval at a time, adds the real elapsed time to unsent, and uploadUseTime sends
 * whole seconds while keeping the sub-second rest; a failed upload puts its seconds back, so time
 * carries over instead of being dropped. quit sets a flag under the lock, stops the WatchDog if
 * one exists and interrupts the sleep so the loop ends promptly.
 */
package com.obdera.frame.analysis;

import android.os.SystemClock;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.constant.RequestType;
import com.obdera.frame.extra.RequestApi;
import com.obdera.frame.log.Logger;
import com.obdera.frame.model.Arg;
import com.obdera.frame.utils.NetUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 登录后的统计线程: 每隔interval上传登录以来新增的使用时长(秒, uploadUseTime), 并启动看门狗按同样间隔
 * 检查登录是否仍有效(被踢下线时WatchDog发出广播). 已启动时再次start不重复启动; quit后不能再用.
 */
public class AnalysisThread extends Thread {
	private static final String TAG = "AnalysisThread";

	/**
	 * volatile because the setters run on other threads; a new value takes effect at the next
	 * sleep, but the WatchDog keeps the interval it was given at startup.
	 */
	private volatile long interval = WatchDog.DEFAULT_INTERVAL_TIME;
	private volatile String platformSource = "1";
	private volatile boolean quit;
	private WatchDog watchDog;
	/** 未上传的使用时长, 毫秒 */
	private final AtomicLong unsent = new AtomicLong();

	public AnalysisThread() {
		super(TAG);
	}

	/** @param interval 间隔, 毫秒 */
	public void setInterval(long interval) {
		if (interval > 0) {
			this.interval = interval;
		}
	}

	public void setPlatformSource(String platformSource) {
		if (!TextUtils.isEmpty(platformSource)) {
			this.platformSource = platformSource;
		}
	}

	@Override
	public synchronized void start() {
		// A Thread can start only once, so this guard turns a second start, or a start after quit,
		// into a no-op instead of an IllegalThreadStateException.
		if (!quit && getState() == State.NEW) {
			super.start();
		}
	}

	/** 已停止(或线程已结束), 需要新的线程 */
	public boolean isQuit() {
		return quit || getState() == State.TERMINATED;
	}

	/** 停止统计和看门狗, 如被踢下线后 */
	public void quit() {
		// Shares run's startup lock, so either quit sees the WatchDog and stops it, or run sees
		// quit and never creates one.
		synchronized (this) {
			quit = true;
			if (watchDog != null) {
				watchDog.quit();
			}
		}
		// Wakes the sleep so the loop checks quit at once.
		interrupt();
	}

	@Override
	public void run() {
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		synchronized (this) {
			if (quit) {
				return;
			}
			watchDog = new WatchDog();
			watchDog.start();
			watchDog.addInterval(interval);
		}
		long last = SystemClock.elapsedRealtime();
		while (!quit) {
			try {
				Thread.sleep(interval);
			} catch (InterruptedException e) {
				// An interrupt without quit restarts the sleep; last is unchanged, so the
				// interrupted stretch is still counted in the next round.
				continue;
			}
			long now = SystemClock.elapsedRealtime();
			// elapsedRealtime counts deep sleep and ignores wall-clock changes, e.g. one 60 s
			// interval adds about 60 000 ms.
			unsent.addAndGet(now - last);
			last = now;
			uploadUseTime();
		}
		Logger.i(TAG, "AnalysisThread quit");
	}

	/** 无网络或上传失败时时长累计到下次 */
	private void uploadUseTime() {
		if (BaseApplication.mContext == null || !NetUtil.detectAvailable(BaseApplication.mContext)) {
			return;
		}
		// Takes the whole balance atomically and puts the remainder back, e.g. 61 500 ms sends 61
		// s and returns 500 ms.
		final long millis = unsent.getAndSet(0);
		long seconds = millis / 1000;
		// Under one second nothing is sent and the whole amount goes back.
		if (seconds <= 0) {
			unsent.addAndGet(millis);
			return;
		}
		unsent.addAndGet(millis - seconds * 1000);
		final long sentMillis = seconds * 1000;
		RequestType type = RequestType.REQUEST_USEITME;
		String url;
		// The arg on the enum constant is shared, so it is set and read under one class-wide lock
		// to keep another thread from changing it in between.
		synchronized (RequestType.class) {
			type.arg = new Arg.Builder().arg1(String.valueOf(seconds)).builderArg();
			url = new RequestApi(BaseApplication.mContext).getRequestUrl(type);
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("platformSource", platformSource);
		url = RequestApi.getRequestUrl(url, params);
		StringRequest request = new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Logger.i(TAG, "上传使用时长：" + response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.e(TAG, "上传使用时长失败：" + error.toString());
				// The failed seconds return to the balance and go out with the next upload.
				unsent.addAndGet(sentMillis);
			}
		});
		BaseApplication.getInstance().addToRequestQueue(request, TAG);
	}
}
