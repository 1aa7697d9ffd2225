package com.obdera.med.phone.faq.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

/**
 * 对话框基类: 第一次显示时由子类放入内容(setContainerView)并取得其中的控件(initView).
 */
public abstract class BaseDialog extends Dialog {

	public BaseDialog(Context context, int theme, int layout) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContainerView();
		initView();
	}

	public abstract void setContainerView();

	public abstract void initView();
}
