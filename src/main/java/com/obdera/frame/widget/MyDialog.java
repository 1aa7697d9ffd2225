package com.obdera.frame.widget;

import android.app.AlertDialog;
import android.content.Context;

/**
 * 统一样式的提示对话框.
 */
public class MyDialog {

	/** 带标题和内容的对话框, 按钮由调用者添加 */
	public static AlertDialog.Builder createAlertDialog(Context context, String title, String message) {
		return new AlertDialog.Builder(context).setTitle(title).setMessage(message);
	}
}
