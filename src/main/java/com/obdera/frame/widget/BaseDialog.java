/*
 * Dialog base that requests a titleless window and lets subclasses set the window's width and
 * gravity through its layout parameters.
 */
package com.obdera.frame.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

/**
 * 无标题对话框基类, 子类在onCreate中用setAttributes设定宽度和位置.
 */
public class BaseDialog extends Dialog {

	public BaseDialog(Context context) {
		super(context);
		// Window features must be requested before content is set, so this is done in the
		// constructor, before any subclass can call setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	protected void setAttributes(int width, int gravity) {
		Window window = getWindow();
		// width takes pixels or a LayoutParams constant such as MATCH_PARENT; the params are
		// changed and then written back so that the window applies them.
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = width;
		params.gravity = gravity;
		window.setAttributes(params);
	}
}
