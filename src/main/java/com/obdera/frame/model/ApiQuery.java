/*
 * Runs a subclass's rawQuery on one shared background thread and posts the result to the listener
 * through a Handler on the main looper. A volatile cancel flag is checked before the query runs
 * and again on the main thread before delivery, so a cancelled query never reaches the listener. A
 * thrown exception or a null RawResult is delivered as null data, not as an error.
 */
package com.obdera.frame.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.Response;
import com.obdera.frame.log.Logger;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 本地查询类型的数据模型: 在后台线程查询, 结果在主线程交给监听器.
 */
public abstract class ApiQuery<T> implements Query<T> {
	private static final String TAG = "ApiQuery";
	/** 本地查询依次在同一个后台线程执行 */
	private static final Executor EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, TAG);
			thread.setDaemon(true);
			return thread;
		}
	});

	private final Handler mHandler;
	private final Response.Listener<T> mListener;
	private volatile boolean mCanceled;

	public ApiQuery(Context context, Response.Listener<T> listener) {
		// A null context falls back to the process main looper.
		mHandler = new Handler(context != null ? context.getMainLooper() : Looper.getMainLooper());
		mListener = listener;
	}

	/** 在后台线程执行的查询 */
	public abstract RawResult<T> rawQuery(Object args);

	@Override
	public void start() {
		// Clearing the flag lets a query that was cancelled be started again.
		mCanceled = false;
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				if (mCanceled) {
					return;
				}
				RawResult<T> result = null;
				try {
					// 查询条件都在子类里, 不另传参数
					result = rawQuery(null);
				} catch (Exception e) {
					e.printStackTrace();
					Logger.e(TAG, "查询失败: " + e);
				}
				// A failed query reaches the listener as null, so listeners cannot tell failure
				// from an empty result.
				final T data = result == null ? null : result.data;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Checked again here because cancel may come after the query finishes but
						// before this posted runnable runs.
						if (!mCanceled && mListener != null) {
							mListener.onResponse(data);
						}
					}
				});
			}
		});
	}

	@Override
	public void cancel() {
		mCanceled = true;
	}
}
