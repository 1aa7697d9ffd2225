/*
 * Builds in code, without inflating a layout, a full-size vertical LinearLayout that centres one
 * grey 16sp TextView. It hands that layout to the ViewHolder base as its root view. Callers look
 * up the text view by the tv_tip id to fill in the message.
 */
package com.obdera.med.phone.app.ui.widget.holder;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.frame.extra.ViewHolder;
import com.obdera.med.phone.R;

/**
 * 空列表提示: 占满所在区域, 居中一行提示文字(id为tv_tip, 由使用者设置内容).
 */
public class EmptyViewHolder extends ViewHolder<Object, Object> {

	public EmptyViewHolder(Context context) {
		// The base constructor receives null, and the root view is assigned afterwards by
		// initViews through mRootView.
		super(null);
		initViews(context);
	}

	private void initViews(Context context) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		TextView tip = new TextView(context);
		tip.setId(R.id.tv_tip);
		tip.setTextColor(Color.parseColor("#999999"));
		tip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		tip.setGravity(Gravity.CENTER);
		layout.addView(tip, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		mRootView = layout;
	}
}
