package com.obdera.med.phone.faq.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

/**
 * 答疑对话框基类: 创建时先setContainerView设定布局, 再initView查找控件.
 */
public abstract class BaseDialog extends Dialog implements DialogInterface {

	public BaseDialog(Context context) {
		super(context);
	}

	public BaseDialog(Context context, int theme) {
		super(context, theme);
	}

	/** layout由子类在setContainerView中设定 */
	public BaseDialog(Context context, int theme, int layout) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContainerView();
		initView();
	}
}
