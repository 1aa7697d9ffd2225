/*
 * Base for layouts built in code: the constructor calls the initViews hook, and sizes are scaled
 * by the shared screen-width ratio.
 */
package com.obdera.frame.widget;

import android.content.Context;
import android.widget.LinearLayout;

import com.obdera.frame.utils.UiUtil;

/**
 * 代码布局基类: 构造时调用initViews, 尺寸按屏幕宽度比例UiUtil.SCALE_X换算.
 */
public class BaseLinearLayout extends LinearLayout {

	public BaseLinearLayout(Context context) {
		super(context);
		// initViews runs inside the constructor, before any subclass field initializers have run.
		initViews(context);
	}

	protected void initViews(Context context) {
	}

	/**
	 * For example, 100 at SCALE_X 1.5 gives 150; any fraction is truncated.
	 */
	protected int getIntForScalX(int value) {
		return (int) (value * UiUtil.SCALE_X);
	}
}
