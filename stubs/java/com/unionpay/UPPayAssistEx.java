package com.unionpay;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the UnionPay payment plug-in, which can't be had here: billing is not rebuilt, so
 * the plug-in counts as not installed, starts nothing and never reports a payment.
 */
public class UPPayAssistEx {
	/** The plug-in started; its result comes back to the activity's onActivityResult. */
	public static final int PLUGIN_VALID = 0;
	public static final int PLUGIN_NOT_FOUND = -1;

	public static int startPay(Activity activity, String tn, int requestCode) {
		Log.i("UPPayAssistEx", "stand-in, plug-in not installed; tn " + tn);
		return PLUGIN_NOT_FOUND;
	}
}
