package com.obdera.med.phone.faq.ui;

import android.app.Activity;

/**
 * 提问/追问界面, 内容随答疑模块加入.
 */
public class FaqAskPortraitActivity extends Activity {
	// 当前提问类型, 取FaqQuestionType的值
	public static int TYPE;
}
