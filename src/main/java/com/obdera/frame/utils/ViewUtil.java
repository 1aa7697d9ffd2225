/*
 * Keeps an older entry point that passes touch-area expansion straight through to UiUtil.
 */
package com.obdera.frame.utils;

import android.view.View;

/**
 * 视图工具(旧版本的名字).
 */
public class ViewUtil {

	/**
	 * 同UiUtil.expandViewTouchDelegate: 上、下、左、右各扩大若干像素.
	 */
	public static void expandTouchArea(View view, int top, int bottom, int left, int right) {
		UiUtil.expandViewTouchDelegate(view, top, bottom, left, right);
	}
}
