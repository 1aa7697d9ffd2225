package com.obdera.med.phone.app.helper;

import android.app.Activity;

import com.obdera.med.phone.app.util.LoginShopingUtil;

/**
 * 不能提问时的提示: 没登录的请登录, 登录了的请购买课程.
 */
public class FaqPromptDialog {
	private LoginShopingUtil loginShopingUtil;

	public FaqPromptDialog(Activity activity) {
		loginShopingUtil = new LoginShopingUtil(activity);
	}

	public void show() {
		loginShopingUtil.showShopDialog();
	}

	public void show(String message) {
		loginShopingUtil.showLoginDialog(message);
	}

	public void showMessage(String message) {
		show(message);
	}
}
