/*
 * Header or footer strip for the pull-to-refresh container, built in code: a small spinner beside
 * a column of two text lines. The container drives it through three states: pull shows the pull or
 * release text without the spinner, refreshing shows the spinner with the refreshing text, and
 * reset hides the whole strip. The label setters only replace the stored texts; the shown text
 * changes at the next state call.
 */
package com.obdera.med.phone.faq.refresh;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 拉动时露出的加载布局: 转圈和提示文字; 不拉动时隐藏.
 */
class LoadingLayout extends LinearLayout implements ILoadingLayout {
	private final ProgressBar progress;
	private final TextView label;
	private final TextView lastUpdated;
	private CharSequence pullLabel, releaseLabel, refreshingLabel;

	LoadingLayout(Context context, CharSequence pull, CharSequence release, CharSequence refreshing) {
		super(context);
		pullLabel = pull;
		releaseLabel = release;
		refreshingLabel = refreshing;
		setGravity(Gravity.CENTER);
		// 12dp converted to pixels, e.g. density 3.0 gives 36px; the same value also indents the
		// text column from the spinner.
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		setPadding(0, padding, 0, padding);
		// progressBarStyleSmall gives an indeterminate spinner without a drawable of its own.
		progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		addView(progress);
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(VERTICAL);
		texts.setPadding(padding, 0, 0, 0);
		label = new TextView(context);
		label.setTextColor(Color.GRAY);
		label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		texts.addView(label);
		lastUpdated = new TextView(context);
		lastUpdated.setTextColor(Color.GRAY);
		lastUpdated.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		// Hidden until setLastUpdatedLabel gets non-empty text.
		lastUpdated.setVisibility(GONE);
		texts.addView(lastUpdated);
		addView(texts);
		// Starts hidden with the pull text, so nothing shows before the first drag.
		reset();
	}

	/** 拉动中: 超过松手距离时提示松开 */
	void pull(boolean canRelease) {
		setVisibility(VISIBLE);
		// While dragging, only the text tells the user whether letting go will refresh; the
		// spinner appears once refreshing starts.
		progress.setVisibility(GONE);
		label.setText(canRelease ? releaseLabel : pullLabel);
	}

	void refreshing() {
		setVisibility(VISIBLE);
		progress.setVisibility(VISIBLE);
		label.setText(refreshingLabel);
	}

	/**
	 * Leaves the spinner's visibility as it was; it is hidden along with the strip and reset again
	 * by the next pull call.
	 */
	void reset() {
		setVisibility(GONE);
		label.setText(pullLabel);
	}

	@Override
	public void setPullLabel(CharSequence pullLabel) {
		// Changes only the text used at the next pull or reset call, not the text shown now.
		this.pullLabel = pullLabel;
	}

	@Override
	public void setRefreshingLabel(CharSequence refreshingLabel) {
		this.refreshingLabel = refreshingLabel;
	}

	@Override
	public void setReleaseLabel(CharSequence releaseLabel) {
		this.releaseLabel = releaseLabel;
	}

	@Override
	public void setLastUpdatedLabel(CharSequence text) {
		lastUpdated.setText(text);
		// Null or empty text hides the line so it takes no space.
		lastUpdated.setVisibility(text == null || text.length() == 0 ? GONE : VISIBLE);
	}

	@Override
	public void setTextTypeface(Typeface tf) {
		label.setTypeface(tf);
	}

	@Override
	public void setLoadingDrawable(Drawable imageDrawable) {
		progress.setIndeterminateDrawable(imageDrawable);
	}
}
