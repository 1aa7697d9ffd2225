package com.obdera.med.phone.faq.ui;

import android.app.Activity;

/**
 * 针对一道题提问; 由答疑的任务填充.
 */
public class FaqTopicActivity extends Activity {
}
