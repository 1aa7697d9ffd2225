package com.obdera.med.phone.app.ui;

import android.app.Activity;

/**
 * 签到界面, 内容随其所在模块加入.
 */
public class SignInActivity extends Activity {
	public static final String TAG = "SignInActivity";
}
