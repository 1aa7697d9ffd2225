/*
 * GridView for use inside a scrolling parent: it measures itself to the full height of its
 * content, so it never needs to scroll on its own.
 */
package com.obdera.med.phone.exam.task;

import android.content.Context;
import android.widget.GridView;

/**
 * 放在 ScrollView 中的 GridView: 按全部内容的高度测量, 自身不滚动.
 */
public class MyGridView extends GridView {

	public MyGridView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can carry, because the top two
		// bits hold the mode. With AT_MOST, the grid grows to fit all its rows.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
