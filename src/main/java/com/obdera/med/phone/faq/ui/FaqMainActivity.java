package com.obdera.med.phone.faq.ui;

import android.app.Activity;

/**
 * 我的答疑界面, 内容随其所在模块加入.
 */
public class FaqMainActivity extends Activity {
}
