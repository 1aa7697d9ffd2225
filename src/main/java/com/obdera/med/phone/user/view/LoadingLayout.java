/*
 * Builds, in code, a centred column with a 40 dp spinner and a grey 正在加载... label, visible as soon
 * as it is created. onLoading shows the layout and the spinner. onFinish hides the spinner and
 * then the layout, and stopLoading only calls onFinish. The spinner is switched on and off by its
 * visibility alone.
 */
package com.obdera.med.phone.user.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 正在加载: 居中的转圈和"正在加载...". 新建(或从布局加载)时即显示并转动.
 */
public class LoadingLayout extends LinearLayout {
	private ProgressBar progressBar;
	private TextView loadingText;

	public LoadingLayout(Context context) {
		super(context);
		initViews(context);
	}

	public LoadingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	private void initViews(Context context) {
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		// 显示时挡住下面的点击
		setClickable(true);
		float density = getResources().getDisplayMetrics().density;
		progressBar = new ProgressBar(context);
		// The spinner is 40 dp square, for example 80 px at density 2.0.
		int size = (int) (40 * density);
		addView(progressBar, new LinearLayout.LayoutParams(size, size));
		loadingText = new TextView(context);
		loadingText.setText("正在加载...");
		loadingText.setTextColor(Color.GRAY);
		loadingText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp.topMargin = (int) (8 * density);
		addView(loadingText, lp);
	}

	/**
	 * 显示并开始转动.
	 */
	public void onLoading() {
		setVisibility(View.VISIBLE);
		startAnimation();
	}

	/**
	 * 停止转动并隐藏.
	 */
	public void onFinish() {
		stopAnimation();
		setVisibility(View.GONE);
	}

	/**
	 * 同onFinish.
	 */
	public void stopLoading() {
		onFinish();
	}

	/**
	 * 转圈可见即转动.
	 */
	public void startAnimation() {
		progressBar.setVisibility(View.VISIBLE);
	}

	public void stopAnimation() {
		// INVISIBLE rather than GONE keeps the spinner's 40 dp slot, so the label stays in place
		// while the layout remains shown.
		progressBar.setVisibility(View.INVISIBLE);
	}
}
