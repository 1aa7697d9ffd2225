/*
 * Draws a two-state switch as a rounded track with a white knob. It flips state on every click of
 * itself, repaints, and reports the new state to the one registered listener. turnOn sets the
 * state from code without a callback. All geometry follows the view's height: with width equal to
 * height, the knob sits at x = h/2 in both states.
 */
package com.obdera.med.phone.app.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关: 点一下切换开/关, 开为绿色底、圆钮在右, 关为灰色底、圆钮在左. 每次切换通知监听者.
 */
public class SwitchButton extends View implements View.OnClickListener {

	public interface OnStateChangeListener {
		void onStateChanged(boolean isOn);
	}

	private static final int ON_COLOR = Color.parseColor("#4cd964");
	private static final int OFF_COLOR = Color.parseColor("#d5d5d5");

	private boolean on;
	private OnStateChangeListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public SwitchButton(Context context) {
		this(context, null);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The view is its own click listener, so a later setOnClickListener call from outside
		// replaces the toggling in onClick.
		setOnClickListener(this);
	}

	public void setOnStateChangeListener(OnStateChangeListener listener) {
		this.listener = listener;
	}

	public boolean isOn() {
		return on;
	}

	/** 打开, 不通知监听者 */
	public void turnOn() {
		on = true;
		invalidate();
	}

	@Override
	public void onClick(View v) {
		// The state is flipped before invalidate and before the callback, so the listener receives
		// the new value and isOn() already agrees with it.
		on = !on;
		invalidate();
		if (listener != null) {
			listener.onStateChanged(on);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight();
		float w = getWidth();
		rect.set(0, 0, w, h);
		paint.setColor(on ? ON_COLOR : OFF_COLOR);
		// A corner radius of h/2 makes both ends semicircles. The knob radius h/2 - 2 leaves a 2px
		// margin; e.g. with h = 30 and w = 60 the knob is at x = 45 when on and x = 15 when off,
		// with radius 13.
		canvas.drawRoundRect(rect, h / 2, h / 2, paint);
		paint.setColor(Color.WHITE);
		float r = h / 2 - 2;
		canvas.drawCircle(on ? w - h / 2 : h / 2, h / 2, r, paint);
	}
}
