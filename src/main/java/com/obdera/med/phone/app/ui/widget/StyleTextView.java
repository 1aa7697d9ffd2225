package com.obdera.med.phone.app.ui.widget;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 两段样式的文字: 正文照常显示, 后缀(单位、提示)按比例缩小并可另设颜色, 如"12天".
 */
public class StyleTextView extends TextView {
	/** 后缀默认相对正文的大小 */
	private static final float POSTFIX_SIZE = 0.5f;

	public StyleTextView(Context context) {
		super(context);
	}

	public StyleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 后缀缩小一半, 颜色同正文.
	 */
	public void setTextStyle(String text, String postfix) {
		setTextStyle(text, postfix, POSTFIX_SIZE, getCurrentTextColor());
	}

	/**
	 * @param postfixSize 后缀相对正文的大小, 如0.95f
	 * @param postfixColor 后缀颜色
	 */
	public void setTextStyle(String text, String postfix, float postfixSize, int postfixColor) {
		// null按空串显示
		String main = text == null ? "" : text;
		String tail = postfix == null ? "" : postfix;
		SpannableString span = new SpannableString(main + tail);
		if (tail.length() > 0) {
			int start = main.length();
			int end = span.length();
			span.setSpan(new RelativeSizeSpan(postfixSize), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			span.setSpan(new ForegroundColorSpan(postfixColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		setText(span);
	}
}
