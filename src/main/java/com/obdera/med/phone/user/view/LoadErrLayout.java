/*
 * Builds, in code, a vertically centred error block with an optional image, a grey message that
 * starts as 加载失败, and a blue retry text. Callers use onErr to show or hide the whole block, and
 * separate methods to set the message, images, colours and one retry listener. Both the retry text
 * and the layout itself forward clicks to that listener through retry, but the layout does so only
 * while the retry text is visible. setErrorVisible, setRetryListener and setRetryVisible only
 * delegate to onErr, onRetry and showRetryBtn.
 */
package com.obdera.med.phone.user.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 加载失败(或无数据)提示: 图片、提示文字和一个重试按钮.
 * 重试按钮显示时, 点击整个提示区也算重试.
 */
public class LoadErrLayout extends LinearLayout {
	private ImageView errImage;
	private TextView errText;
	private TextView retryButton;
	/**
	 * Null until onRetry or setRetryListener is called; retry checks for null, so clicks made
	 * before then do nothing.
	 */
	private View.OnClickListener retryListener;

	public LoadErrLayout(Context context) {
		super(context);
		initViews(context);
	}

	public LoadErrLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	private void initViews(Context context) {
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		// Converts dp to pixels: each margin and padding below is a dp value times this factor.
		// For example, 10 dp at density 2.0 gives 20 px, and the int cast truncates any fraction.
		float density = getResources().getDisplayMetrics().density;

		errImage = new ImageView(context);
		// 调用方给了图片才显示
		errImage.setVisibility(View.GONE);
		addView(errImage, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));

		errText = new TextView(context);
		errText.setText("加载失败");
		errText.setTextColor(Color.GRAY);
		errText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		errText.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams textLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		textLp.topMargin = (int) (10 * density);
		addView(errText, textLp);

		retryButton = new TextView(context);
		retryButton.setText("点击重试");
		retryButton.setTextColor(Color.parseColor("#1f9eff"));
		retryButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		retryButton.setGravity(Gravity.CENTER);
		int padH = (int) (16 * density);
		int padV = (int) (8 * density);
		retryButton.setPadding(padH, padV, padH, padV);
		retryButton.setCompoundDrawablePadding((int) (6 * density));
		retryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener receives the button itself as its view.
				retry(v);
			}
		});
		LinearLayout.LayoutParams retryLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		retryLp.topMargin = (int) (10 * density);
		addView(retryButton, retryLp);

		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hiding the retry text with showRetryBtn(false) also turns off whole-area retry.
				// When this path does run, the listener receives the layout as its view.
				if (retryButton.getVisibility() == View.VISIBLE) {
					retry(v);
				}
			}
		});
	}

	private void retry(View v) {
		if (retryListener != null) {
			retryListener.onClick(v);
		}
	}

	/**
	 * 显示或隐藏整个提示.
	 */
	public void onErr(boolean show) {
		setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * 同onErr.
	 */
	public void setErrorVisible(boolean show) {
		onErr(show);
	}

	public void setErrText(CharSequence text) {
		errText.setText(text);
	}

	/**
	 * 提示图片.
	 */
	public void setLoadImage(int resId) {
		errImage.setImageResource(resId);
		// Setting an image also makes it visible; no method here hides it again.
		errImage.setVisibility(View.VISIBLE);
	}

	public void onRetry(View.OnClickListener listener) {
		retryListener = listener;
	}

	/**
	 * 同onRetry.
	 */
	public void setRetryListener(View.OnClickListener listener) {
		onRetry(listener);
	}

	public void showRetryBtn(boolean show) {
		retryButton.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * 同showRetryBtn.
	 */
	public void setRetryVisible(boolean show) {
		showRetryBtn(show);
	}

	/**
	 * 重试按钮左侧的图标.
	 */
	public void setRetryImage(int resId) {
		// The drawable goes on the left, and 0 leaves the other three sides empty. The 6 dp
		// compound padding set in initViews keeps it apart from the text.
		retryButton.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
	}

	/**
	 * 重试按钮文字颜色(颜色选择器资源).
	 */
	public void setRetryTextColorSelector(int resId) {
		retryButton.setTextColor(getResources().getColorStateList(resId));
	}

	public void setRetryText(CharSequence text) {
		retryButton.setText(text);
	}
}
