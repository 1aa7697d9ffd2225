/*
 * Shows toasts with custom content views, each centered on screen. Every public method builds a
 * view, wraps it in a fresh CustomToast through createMiddleToast and shows it at once: one
 * inflates a caller's layout and sets text on a TextView found by id, one builds a vertical
 * LinearLayout with a background drawable and white text, and one inflates the lock toast layout.
 */
package com.obdera.med.phone.faq.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdera.med.phone.R;

public class CustomToast extends Toast {
	public CustomToast(Context context) {
		super(context);
	}

	public static void createToast(Context context, int resId,
			int rid, CharSequence text) {
		LayoutInflater inflate = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the root element's layout_ attributes are not applied.
		View view = inflate.inflate(resId, null);
		// rid must name a TextView inside the resId layout, or the cast or setText fails.
		TextView mTv = (TextView) view.findViewById(rid);
		mTv.setText(text);
		CustomToast createMiddleToast = createMiddleToast(context, view);
		createMiddleToast.show();
	}
	
	public static void createToast(Context context, int drawable, CharSequence cs) {
		View view = creatView(context, drawable, cs);
		CustomToast createMiddleToast = createMiddleToast(context, view);
		createMiddleToast.show();
	}
	
	public static void createLockToast(Context context, CharSequence cs) {
		View view = createLockView(context, cs);
		CustomToast createMiddleToast = createMiddleToast(context, view);
		createMiddleToast.show();
	}
	
	private static View createLockView(Context context, CharSequence cs) {
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		param.addRule(RelativeLayout.CENTER_IN_PARENT);
		LinearLayout view = new LinearLayout(context);
		View inflate = View.inflate(context, R.layout.lock_toast_layout, null);
		TextView tView = (TextView) inflate.findViewById(R.id.text0);
		tView.setText(cs);
		
		view.addView(inflate);
		view.setOrientation(LinearLayout.VERTICAL);
		// Padding is in pixels, so it looks thinner on denser screens.
		view.setPadding(20, 20, 20, 20);
		view.setGravity(Gravity.CENTER);
		// 给自定义View绑定属性
		view.setLayoutParams(param);
		return view;
	}

	private static CustomToast createMiddleToast(Context context, View view) {
		CustomToast toast = createToast(context);
		toast.setView(view);
		// Zero x and y offsets put the toast at the exact center.
		toast.setGravity(Gravity.CENTER, 0, 0);
		return toast;
	}

	private static CustomToast createNomalToast(Context context, View view) {
		CustomToast toast = createToast(context);
		toast.setView(view);
		return toast;
	}

	private static CustomToast createToast(Context context) {
		// Each call returns a new instance; nothing is cached or reused.
		CustomToast toast = new CustomToast(context);

		return toast;
	}

	private static View creatView(Context context, int drawable,
			CharSequence cs) {
		// 设置shopView对齐父类
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		param.addRule(RelativeLayout.CENTER_IN_PARENT);
		// 创建view
		LinearLayout view = new LinearLayout(context);
		view.setOrientation(LinearLayout.VERTICAL);
		view.setPadding(20, 20, 20, 20);
		view.setGravity(Gravity.CENTER);
		// 给自定义View绑定背景
		view.setBackgroundResource(drawable);

		// 给自定义View绑定属性
		view.setLayoutParams(param);
		// 创建子View
		TextView mTv = new TextView(context);
		mTv.setText(cs);
		// The one-argument setTextSize uses sp, so the text scales with the user's font setting.
		mTv.setTextSize(14);
		mTv.setTextColor(Color.WHITE);
		view.addView(mTv);
		return view;
	}

}
