package com.obdera.med.phone.report;

import android.app.Activity;

/**
 * 学习报告界面, 内容随其所在模块加入.
 */
public class BaoGaoActivity extends Activity {
}
