/*
 * SeekBar that draws its progress plus one as text, placed horizontally at the thumb's position
 * along the padded track.
 */
package com.obdera.med.phone.exam.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * 在滑块上方写出当前值 (进度加一) 的 SeekBar.
 */
public class NumberSeekBar extends SeekBar {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public NumberSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.DKGRAY);
		// 12 times the screen density, so the text is about 12dp on any screen.
		paint.setTextSize(getResources().getDisplayMetrics().density * 12);
	}

	public void setTextColor(int color) {
		paint.setColor(color);
		invalidate();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// x moves linearly across the track inside the padding. Example: width 500, padding 25 on
		// each side, progress 5 of max 10 gives 25 + 450 × 0.5 = 250. Math.max prevents division
		// by zero when max is 0.
		float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) * getProgress() / (float) Math.max(1, getMax());
		// The baseline y equals the text size, so the text sits at the top edge of the view.
		canvas.drawText(String.valueOf(getProgress() + 1), x, paint.getTextSize(), paint);
	}
}
