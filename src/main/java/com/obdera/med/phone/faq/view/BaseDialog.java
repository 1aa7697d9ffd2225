package com.obdera.med.phone.faq.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

/**
 * 对话框基类: 创建时先由子类设置内容布局(setContainerView), 再找控件和设置窗口(initView).
 */
public abstract class BaseDialog extends Dialog implements DialogInterface {
	/** 构造时给出的内容布局, 子类在setContainerView里使用 */
	protected int resLayout;

	public BaseDialog(Context context) {
		super(context);
	}

	public BaseDialog(Context context, int theme) {
		super(context, theme);
	}

	public BaseDialog(Context context, int theme, int resLayout) {
		super(context, theme);
		this.resLayout = resLayout;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContainerView();
		initView();
	}
}
