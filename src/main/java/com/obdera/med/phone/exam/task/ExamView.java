package com.obdera.med.phone.exam.task;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 显示含图片或表格的题目内容(HTML).
 */
public class ExamView extends WebView {

	public ExamView(Context context) {
		super(context);
	}

	public ExamView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 把一段HTML作为内容显示 */
	public void loadContent(String html) {
		loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
	}
}
