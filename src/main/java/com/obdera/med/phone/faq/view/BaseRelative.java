package com.obdera.med.phone.faq.view;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 自定义界面的基类: 构造时由子类initViews建立内容.
 */
public abstract class BaseRelative extends RelativeLayout {

	public BaseRelative(Context context) {
		super(context);
		initViews(context);
	}

	protected abstract void initViews(Context context);

	public void setPullRefreshEnable(boolean enable) {
	}

	public void setPullLoadEnable(boolean enable) {
	}

	public void gone(View... views) {
		for (View v : views) {
			v.setVisibility(View.GONE);
		}
	}

	public void visble(View... views) {
		for (View v : views) {
			v.setVisibility(View.VISIBLE);
		}
	}

	public void setText(TextView view, String text) {
		view.setText(text);
	}
}
