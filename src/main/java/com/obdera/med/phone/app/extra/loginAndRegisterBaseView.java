/*
 * The constructor runs inject before setLayoutParams, so subclasses can size the injected views
 * there. updateLayout is called only when the detected keyboard state changes, never on every
 * layout pass.
 */
package com.obdera.med.phone.app.extra;

import android.content.Context;
import android.graphics.Rect;
import android.view.ViewTreeObserver;

/**
 * 登录/注册表单的基类: 注入布局作为Activity的内容, 按屏幕高度安排标题区, 软键盘弹出或收起时调用updateLayout.
 */
public abstract class loginAndRegisterBaseView extends AnnotationManager {
	/** 可见区域比屏幕矮出这一比例以上时认为软键盘已弹出 */
	private static final float KEYBOARD_RATIO = 0.25f;
	private boolean keyboardOpen;

	public loginAndRegisterBaseView(Context context) {
		super(context);
		inject(context);
		final int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
		setLayoutParams(screenHeight);
		if (layout != null) {
			layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					Rect visible = new Rect();
					layout.getWindowVisibleDisplayFrame(visible);
					// Example: with a 2000 px screen and a visible bottom of 1200, 800 px are
					// hidden, which is above 500, so the keyboard counts as open. An empty frame
					// before the first layout never counts.
					boolean open = visible.height() > 0 && screenHeight - visible.bottom > screenHeight * KEYBOARD_RATIO;
					if (open != keyboardOpen) {
						keyboardOpen = open;
						updateLayout(open);
					}
				}
			});
		}
	}

	/** 按屏幕高度设置标题区等的尺寸 */
	protected abstract void setLayoutParams(int screenHeight);

	/** 软键盘弹出(open为true)或收起 */
	protected abstract void updateLayout(boolean open);

	public abstract CharSequence getText();
}
