/*
 * pay runs IAccountPay.openCourse on a new thread and gives it an EventHandler bound to the looper
 * captured in the constructor. The implementation reports back through sendSucMsg or sendFalMsg.
 * handleMessage then turns each message into one callback call on that looper's thread. The
 * callback is read only when a message is handled, so it may be set after pay.
 */
package com.obdera.pay.v1;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 账户支付: 在新线程中调用IAccountPay开通课程, 结果在构造时所在线程(否则主线程)回调.
 */
public class AccountPayer {

	private AccountPayCallback callback;

	private IAccountPay iAccountPay;

	private EventHandler mEventHandler;

	public AccountPayer(IAccountPay iAccountPay) {
		this.iAccountPay = iAccountPay;
		Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
		mEventHandler = new EventHandler(this, looper);
	}

	public void pay() {
		new Thread() {
			@Override
			public void run() {
				iAccountPay.openCourse(mEventHandler);
			}
		}.start();
	}

	public void setCallback(AccountPayCallback callback) {
		this.callback = callback;
	}

	public final class EventHandler extends Handler {

		private AccountPayer accountPayer;

		public EventHandler(AccountPayer accountPayer, Looper looper) {
			super(looper);
			this.accountPayer = accountPayer;
		}

		public void sendSucMsg() {
			sendEmptyMessage(IAccountPay.PAY_SUC);
		}

		public void sendFalMsg() {
			sendEmptyMessage(IAccountPay.PAY_FAL);
		}

		@Override
		public void handleMessage(Message msg) {
			// With no callback set, the result is dropped, not kept for later.
			if (accountPayer.callback == null) {
				return;
			}
			// Any what value other than PAY_SUC, PAY_FAL included, counts as failure.
			if (msg.what == IAccountPay.PAY_SUC) {
				accountPayer.callback.onPaySuc();
			} else {
				accountPayer.callback.onPayFal();
			}
		}
	}

	public interface IAccountPay {
		final int PAY_FAL = 0;
		final int PAY_SUC = 1;

		public void openCourse(EventHandler handler);
	}

	public interface AccountPayCallback {
		public void onPayFal();

		public void onPaySuc();
	}
}
