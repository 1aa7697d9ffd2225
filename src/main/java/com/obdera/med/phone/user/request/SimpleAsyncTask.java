/*
 * A minimal async helper. execute calls onPreExecute on the caller's thread, runs doInBackground
 * on a new thread and posts its result back through a handler.
 */
package com.obdera.med.phone.user.request;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

@SuppressLint("HandlerLeak")
public abstract class SimpleAsyncTask<Params, Result> {
	public static final int Default = 888;
	/**
	 * The no-argument Handler binds to the constructing thread's Looper. onPostExecute runs on
	 * that thread, so subclasses must be created on a Looper thread.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			onPostExecute((Result) msg.obj);
		};
	};

	public abstract Result doInBackground(Params s);

	public abstract void onPreExecute();

	public abstract void onPostExecute(Result result);

	public void execute(final Params p) {
		onPreExecute();
		new Thread() {
			@Override
			public void run() {
				Result r = doInBackground(p);
				handler.sendMessage(handler.obtainMessage(Default, r));
			}
		}.start();

	}

}
