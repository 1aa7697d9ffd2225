/*
 * Draws a pie chart inside the largest centered square of the view. setItems is the only place
 * that assigns start angles, and it stores them on the items themselves. onDraw then paints one
 * wedge per item from those stored angles. The list is held by reference, so the items must not be
 * reused in another chart with other angles.
 */
package com.obdera.med.phone.report.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.obdera.med.phone.report.bean.PieItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 饼图: 每个PieItem按其百分比(sweepAngle)画一块扇形, 从12点方向顺时针排列; 无数据时画灰色圆.
 */
public class PieView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private List<PieItem> items = new ArrayList<PieItem>();

	public PieView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setItems(List<PieItem> items) {
		this.items = items == null ? new ArrayList<PieItem>() : items;
		float start = -90;
		for (PieItem item : this.items) {
			item.startAngle = start;
			// sweepAngle is a percentage and 3.6 turns it into degrees. For example, items of 25
			// and 75 get start angles of -90 and 0, with sweeps of 90 and 270.
			start += item.sweepAngle * 3.6F;
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float size = Math.min(getWidth(), getHeight());
		// For a 400x300 view, size is 300 and the oval is (50, 0, 350, 300), so the pie is
		// centered horizontally.
		oval.set((getWidth() - size) / 2, (getHeight() - size) / 2, (getWidth() + size) / 2, (getHeight() + size) / 2);
		if (items.isEmpty()) {
			paint.setColor(Color.LTGRAY);
			canvas.drawOval(oval, paint);
			return;
		}
		for (PieItem item : items) {
			paint.setColor(Color.parseColor(item.color));
			canvas.drawArc(oval, item.startAngle, item.sweepAngle * 3.6F, true, paint);
			item.isDrawFinish = true;
		}
	}
}
