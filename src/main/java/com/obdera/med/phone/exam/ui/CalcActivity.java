package com.obdera.med.phone.exam.ui;

import android.app.Activity;

/**
 * 计算器 (做题时打开): 尚无内容.
 */
public class CalcActivity extends Activity {
}
