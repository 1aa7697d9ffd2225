package com.obdera.frame.extra;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 加载提示框: 每个Context最多一个ProgressDialog.
 */
public class DialogHelper {
	private static final Map<Context, WeakReference<ProgressDialog>> mDialogs = new WeakHashMap<Context, WeakReference<ProgressDialog>>();

	public static void showLoading(Context context, String message) {
		if (context == null) {
			return;
		}
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		WeakReference<ProgressDialog> ref = mDialogs.get(context);
		ProgressDialog dialog = ref != null ? ref.get() : null;
		if (dialog == null) {
			dialog = new ProgressDialog(context);
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(false);
			mDialogs.put(context, new WeakReference<ProgressDialog>(dialog));
		}
		dialog.setMessage(message);
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	public static void destroyLoading(Context context) {
		if (context == null) {
			return;
		}
		WeakReference<ProgressDialog> ref = mDialogs.remove(context);
		ProgressDialog dialog = ref != null ? ref.get() : null;
		if (dialog != null && dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (IllegalArgumentException e) {
				// 窗口已随Activity销毁
			}
		}
	}
}
