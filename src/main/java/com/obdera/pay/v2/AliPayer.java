/*
 * pay asks IAliPay for the signed order on a new thread. The implementation answers with
 * sendFalMsg, or with sendSucMsg, which starts a second thread to run AliPay.pay and posts the
 * returned string as PAY_RESULT. handleMessage runs on the constructor's looper and calls the
 * callback once per message.
 */
package com.obdera.pay.v2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alipay.android.app.sdk.AliPay;

/**
 * 支付宝支付: 先由IAliPay从服务器取得签好的订单串, 再交给支付宝客户端付款; 结果在构造时所在线程(否则主线程)回调.
 * 支付宝的结果串中resultStatus为9000表示付款成功.
 */
public class AliPayer {

	private AliPayCallback callback;

	private IAliPay iAliPay;

	private Activity activity;

	private EventHandler mEventHandler;

	public AliPayer(Activity activity, IAliPay iAliPay) {
		this.activity = activity;
		this.iAliPay = iAliPay;
		Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
		mEventHandler = new EventHandler(this, looper);
	}

	public void pay() {
		new Thread() {
			@Override
			public void run() {
				iAliPay.getSign(mEventHandler);
			}
		}.start();
	}

	public void setCallback(AliPayCallback callback) {
		this.callback = callback;
	}

	public final class EventHandler extends Handler {
		private static final int SIGN_FAL = 0;
		private static final int PAY_RESULT = 1;

		private AliPayer aliPayer;

		public EventHandler(AliPayer aliPayer, Looper looper) {
			super(looper);
			this.aliPayer = aliPayer;
		}

		/** 签名成功: 在新线程中调起支付宝付款 */
		public void sendSucMsg(final String orderInfo) {
			new Thread() {
				@Override
				public void run() {
					String result = new AliPay(aliPayer.activity, EventHandler.this).pay(orderInfo);
					// Posting the string back to this handler moves the callback from this worker
					// thread onto the handler's looper.
					sendMessage(obtainMessage(PAY_RESULT, result));
				}
			}.start();
		}

		public void sendFalMsg() {
			sendEmptyMessage(SIGN_FAL);
		}

		@Override
		public void handleMessage(Message msg) {
			if (aliPayer.callback == null) {
				return;
			}
			// A SIGN_FAL message carries no object, so result becomes the empty string and the
			// check below fails. A PAY_RESULT whose string holds any other resultStatus also goes
			// to onPayFal.
			String result = msg.obj == null ? "" : msg.obj.toString();
			if (msg.what == PAY_RESULT && result.contains("resultStatus={9000}")) {
				aliPayer.callback.onPaySuc();
			} else {
				aliPayer.callback.onPayFal();
			}
		}
	}

	public interface IAliPay {
		public void getSign(EventHandler handler);
	}

	public interface AliPayCallback {
		public void onPayFal();

		public void onPaySuc();
	}
}
