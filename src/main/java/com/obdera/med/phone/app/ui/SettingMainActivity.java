package com.obdera.med.phone.app.ui;

import android.app.Activity;

/**
 * 设置界面, 内容随其所在模块加入.
 */
public class SettingMainActivity extends Activity {
}
