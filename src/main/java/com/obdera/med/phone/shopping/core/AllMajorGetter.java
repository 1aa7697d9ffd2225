/*
 * Runs a caller-supplied fetch on a new background thread and relays its result to a looper
 * thread. The fetch receives the EventHandler and reports by calling sendSucMsg or sendFalMsg.
 * handleMessage then runs on the handler's looper and passes the object to the callback's success
 * or failure method.
 */
package com.obdera.med.phone.shopping.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class AllMajorGetter {

	private AllMajorCallback callback;

	private IAllMajorGet iAllMajor;

	private EventHandler mEventHandler;

	public AllMajorGetter(IAllMajorGet iAllMajor) {
		this.iAllMajor = iAllMajor;

		// Binds to the constructing thread's looper when it has one, otherwise to the main looper,
		// so results arrive on the creating thread when possible.
		Looper looper;
		if ((looper = Looper.myLooper()) != null) {
			mEventHandler = new EventHandler(this, looper);
		} else if ((looper = Looper.getMainLooper()) != null) {
			mEventHandler = new EventHandler(this, looper);
		} else {
			mEventHandler = null;
		}
	}

	public void get() {
		new Thread() {
			@Override
			public void run() {
				iAllMajor.getAllMajor(mEventHandler);
			}
		}.start();
	}

	public void setCallback(AllMajorCallback callback) {
		this.callback = callback;
	}

	public final class EventHandler extends Handler {

		private AllMajorGetter allMajorGetter;

		public EventHandler(AllMajorGetter allMajorGetter, Looper looper) {
			super(looper);
			this.allMajorGetter = allMajorGetter;
		}

		public void sendSucMsg(Object obj) {
			Message msg = Message.obtain();
			msg.what = IAllMajorGet.GET_AllMajor_SUC;
			msg.obj = obj;
			this.sendMessage(msg);
		}

		public void sendFalMsg(Object obj) {
			Message msg = Message.obtain();
			msg.what = IAllMajorGet.GET_AllMajor_FAL;
			msg.obj = obj;
			this.sendMessage(msg);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case IAllMajorGet.GET_AllMajor_SUC:
				// The callback is read when the message is handled, so setting it after get()
				// still works if it happens before the result arrives. With no callback set, the
				// result is dropped.
				if (allMajorGetter.callback != null) {
					allMajorGetter.callback.onGetAllMajorSuc(msg.obj);
				}
				break;
			case IAllMajorGet.GET_AllMajor_FAL:
				if (allMajorGetter.callback != null) {
					allMajorGetter.callback.onGetAllMajorFal(msg.obj);
				}
				break;
			default:
				break;
			}
		}
	}

	public interface IAllMajorGet {
		final int GET_AllMajor_FAL = 0;
		final int GET_AllMajor_SUC = 1;

		public void getAllMajor(EventHandler handler);
	}

	public interface AllMajorCallback {
		public void onGetAllMajorFal(Object object);

		public void onGetAllMajorSuc(Object object);
	}
}
