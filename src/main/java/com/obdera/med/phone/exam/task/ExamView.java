package com.obdera.med.phone.exam.task;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 显示含表格或图片的题目/答疑HTML内容.
 */
public class ExamView extends WebView {

	public ExamView(Context context) {
		super(context);
	}

	public ExamView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 显示一段HTML(题干或问答内容) */
	public void loadParent(String html) {
		loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
	}
}
