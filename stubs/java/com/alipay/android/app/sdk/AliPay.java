package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

/**
 * Stand-in for the Alipay client SDK, which can't be had here: billing is not rebuilt, so no
 * payment is ever made. pay answers what the SDK answers when the payment fails (resultStatus
 * 4000) and never reports success.
 */
public class AliPay {

	public AliPay(Activity activity, Handler handler) {
	}

	/** Blocks on the calling thread in the SDK; here answers at once, unpaid. */
	public String pay(String orderInfo) {
		Log.i("AliPay", "stand-in, not paid: " + orderInfo);
		return "resultStatus={4000};memo={支付宝不可用};result={}";
	}
}
