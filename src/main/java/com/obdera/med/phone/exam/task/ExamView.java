/*
 * WebView that renders question HTML and passes each touch event to an optional listener before
 * normal WebView handling, so a container can react to gestures over the content. loadContent and
 * loadParent load the given HTML in the same way.
 */
package com.obdera.med.phone.exam.task;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * 显示带表格、图片或样式的题目内容 (HTML).
 */
public class ExamView extends WebView {
	private OnExamViewTouchEvent onExamViewTouchEvent;

	/** 题目内容被触摸时通知 (例如让翻页器处理横向滑动) */
	public interface OnExamViewTouchEvent {
		void onTouchEvent(MotionEvent event);
	}

	public ExamView(Context context) {
		super(context);
	}

	public ExamView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnExamViewTouchEvent(OnExamViewTouchEvent listener) {
		onExamViewTouchEvent = listener;
	}

	/** 题目、选项、答案或解析 */
	public void loadContent(String html) {
		// Base URL and history URL are null, and the text is loaded as UTF-8 HTML, so the HTML is
		// shown as given without a server address behind it.
		loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
	}

	/** 材料题的题干 */
	public void loadParent(String html) {
		loadContent(html);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The listener only observes the event. The event still reaches the WebView, and the
		// WebView's own return value decides whether it is consumed.
		if (onExamViewTouchEvent != null) {
			onExamViewTouchEvent.onTouchEvent(event);
		}
		return super.onTouchEvent(event);
	}
}
