/*
 * Static UI helpers. isMainThread compares Looper instances. The size conversions use the system
 * display metrics. The touch-area helper posts its work to the view's parent, which installs a
 * TouchDelegate over an enlarged hit rectangle.
 */
package com.obdera.frame.utils;

import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Looper;
import android.view.TouchDelegate;
import android.view.View;

/**
 * 界面工具: 主线程判断、尺寸换算、扩大点击区域.
 */
public class UiUtil {

	/** 设计稿宽度(px) */
	public static final int BASE_WIDTH = 480;

	/** 屏幕宽度与设计稿宽度之比, 代码布局的尺寸乘以它; 应用启动时按实际屏幕设置 */
	public static float SCALE_X = defaultScale();

	public static boolean isMainThread() {
		return Looper.myLooper() == Looper.getMainLooper();
	}

	/**
	 * 像素转dip(按系统屏幕密度, 四舍五入).
	 */
	public static int px2dip(int px) {
		float density = Resources.getSystem().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest whole number: 91 px at density 1.5 is 60.67, plus 0.5
		// is 61.17, which truncates to 61.
		return (int) (px / density + 0.5f);
	}

	/**
	 * 把view的点击区域向上、下、左、右各扩大若干像素(交给父布局的TouchDelegate, 布局完成后生效).
	 */
	public static void expandViewTouchDelegate(final View view, final int top,
			final int bottom, final int left, final int right) {
		if (view == null || !(view.getParent() instanceof View)) {
			return;
		}
		final View parent = (View) view.getParent();
		// Posted so that it runs after the parent has laid out, when getHitRect returns real
		// bounds in parent coordinates. A parent holds only one TouchDelegate, so a later call for
		// another child of the same parent replaces this one.
		parent.post(new Runnable() {
			@Override
			public void run() {
				Rect bounds = new Rect();
				view.getHitRect(bounds);
				bounds.top -= top;
				bounds.bottom += bottom;
				bounds.left -= left;
				bounds.right += right;
				parent.setTouchDelegate(new TouchDelegate(bounds, view));
			}
		});
	}

	private static float defaultScale() {
		try {
			int width = Resources.getSystem().getDisplayMetrics().widthPixels;
			// Falls back to 1 when the width is unknown (0) or the system resources throw, so
			// scaled sizes stay unscaled.
			return width > 0 ? width / (float) BASE_WIDTH : 1f;
		} catch (RuntimeException e) {
			return 1f;
		}
	}
}
