/*
 * Runs a caller-supplied order fetch on a new background thread and returns its outcome to a
 * looper thread. The fetch calls sendSucMsg or sendFalMsg on the EventHandler, and handleMessage
 * then invokes the matching callback method with the message object.
 */
package com.obdera.med.phone.shopping.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class OrderGetter {

	private OrderGetCallback callback;

	private IOrderGet iOrderGet;

	private EventHandler mEventHandler;

	public OrderGetter(IOrderGet iOrderGet) {
		this.iOrderGet = iOrderGet;

		Looper looper;
		// Uses the creating thread's looper if present, else the main looper.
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
				iOrderGet.getOrder(mEventHandler);
			}
		}.start();
	}

	public void setCallback(OrderGetCallback callback) {
		this.callback = callback;
	}

	public final class EventHandler extends Handler {

		private OrderGetter orderGetter;

		public EventHandler(OrderGetter orderGetter, Looper looper) {
			super(looper);
			this.orderGetter = orderGetter;
		}

		public void sendSucMsg(Object obj) {
			Message msg = Message.obtain();
			msg.what = IOrderGet.GET_ORDER_SUC;
			msg.obj = obj;
			this.sendMessage(msg);
		}

		public void sendFalMsg(Object obj) {
			Message msg = Message.obtain();
			msg.what = IOrderGet.GET_ORDER_FAL;
			msg.obj = obj;
			this.sendMessage(msg);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case IOrderGet.GET_ORDER_SUC:
				// The callback is looked up when the message is handled, and the result is dropped
				// if none is registered.
				if (orderGetter.callback != null) {
					orderGetter.callback.onGetOrderSuc(msg.obj);
				}
				break;
			case IOrderGet.GET_ORDER_FAL:
				if (orderGetter.callback != null) {
					orderGetter.callback.onGetOrderFal(msg.obj);
				}
				break;
			default:
				break;
			}
		}
	}

	public interface IOrderGet {
		final int GET_ORDER_FAL = 0;
		final int GET_ORDER_SUC = 1;

		public void getOrder(EventHandler handler);
	}

	public interface OrderGetCallback {
		public void onGetOrderFal(Object object);

		public void onGetOrderSuc(Object object);
	}
}
