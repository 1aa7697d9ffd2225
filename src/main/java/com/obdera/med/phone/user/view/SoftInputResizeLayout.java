/*
 * After the superclass handles a size change, passes the new and old width and height unchanged to
 * at most one listener. With no listener set, only the superclass sees the change.
 */
package com.obdera.med.phone.user.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 根布局: 软键盘弹出或收起使窗口改变大小时报告新旧尺寸(见SoftinputReceiver).
 */
public class SoftInputResizeLayout extends LinearLayout {
	private OnSizeChangeListener listener;

	public SoftInputResizeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSizeChangeListener(OnSizeChangeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (listener != null) {
			listener.onSizeChanged(w, h, oldw, oldh);
		}
	}

	public interface OnSizeChangeListener {
		void onSizeChanged(int w, int h, int oldw, int oldh);
	}
}
