/*
 * pay fetches the transaction number on a new thread. The handler, on the constructor's looper,
 * starts the plugin with that number. onPayResult, fed from the host's onActivityResult, either
 * asks IUnionPay to confirm the payment or sends FAL. All of these paths end in handleMessage,
 * which makes at most one callback call per message. A successful plugin start makes no callback.
 */
package com.obdera.pay.v1;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.unionpay.UPPayAssistEx;

/**
 * 银联支付: IUnionPay取得交易流水号, 以它调起银联支付控件; 控件的结果由宿主页面的onActivityResult交给
 * onPayResult, 付款成功后再由同一个IUnionPay向服务器确认. 结果在构造时所在线程(否则主线程)回调.
 */
public class UnionPayer {
	/** 支付控件的请求码, 宿主页面的onActivityResult按它转交结果 */
	public static final int REQUEST_CODE = 10;

	private UnionPayCallback callback;

	private IUnionPay iUnionPay;

	private Activity activity;

	private EventHandler mEventHandler;

	public UnionPayer(Activity activity, IUnionPay iUnionPay) {
		this.activity = activity;
		this.iUnionPay = iUnionPay;
		Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
		mEventHandler = new EventHandler(this, looper);
	}

	public void pay() {
		new Thread() {
			@Override
			public void run() {
				iUnionPay.getTransactionNum(mEventHandler);
			}
		}.start();
	}

	/** 支付控件的结果: "success", "fail"或"cancel" */
	public void onPayResult(String payResult) {
		if ("success".equalsIgnoreCase(payResult)) {
			// Runs on the thread that called onPayResult, not on a new thread as in pay. A null
			// result string or any other value takes the failure branch.
			iUnionPay.getPayNotify(mEventHandler);
		} else {
			mEventHandler.sendNotifyFalMsg();
		}
	}

	public void setCallback(UnionPayCallback callback) {
		this.callback = callback;
	}

	public final class EventHandler extends Handler {
		private static final int TN_SUC = 1;
		private static final int FAL = 0;
		private static final int NOTIFY_SUC = 2;

		private UnionPayer unionPayer;

		public EventHandler(UnionPayer unionPayer, Looper looper) {
			super(looper);
			this.unionPayer = unionPayer;
		}

		/** 流水号为空(如登录过期)时按失败处理 */
		public void sendGetTNSucMsg(String tn) {
			sendMessage(obtainMessage(TextUtils.isEmpty(tn) ? FAL : TN_SUC, tn));
		}

		public void sendGetTNFalMsg() {
			sendEmptyMessage(FAL);
		}

		public void sendNotifyMsg() {
			sendEmptyMessage(NOTIFY_SUC);
		}

		public void sendNotifyFalMsg() {
			sendEmptyMessage(FAL);
		}

		@Override
		public void handleMessage(Message msg) {
			// If startPay returns anything other than PLUGIN_VALID, control falls through with
			// what still TN_SUC. That is not NOTIFY_SUC, so the callback gets onPayFal.
			if (msg.what == TN_SUC) {
				int started = UPPayAssistEx.startPay(unionPayer.activity, (String) msg.obj, REQUEST_CODE);
				if (started == UPPayAssistEx.PLUGIN_VALID) {
					return;
				}
			}
			if (unionPayer.callback == null) {
				return;
			}
			// Only NOTIFY_SUC counts as success. FAL, and a TN_SUC whose plugin did not start,
			// report failure.
			if (msg.what == NOTIFY_SUC) {
				unionPayer.callback.onPaySuc();
			} else {
				unionPayer.callback.onPayFal();
			}
		}
	}

	public interface IUnionPay {
		public void getTransactionNum(EventHandler handler);

		public void getPayNotify(EventHandler handler);
	}

	public interface UnionPayCallback {
		public void onPayFal();

		public void onPaySuc();
	}
}
