package com.obdera.med.phone.app.ui;

import android.app.Activity;

/**
 * 我关注的考试界面, 内容随其所在模块加入.
 */
public class MyExamActivity extends Activity {
}
