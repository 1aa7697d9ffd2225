/*
 * Wraps LoginShopingUtil for users who cannot ask a question. show opens the purchase dialog, and
 * show with a message opens the login dialog. showIfNoFreeCount first asks the server for the
 * remaining free count, then either prompts or runs the given action.
 */
package com.obdera.med.phone.app.helper;

import android.app.Activity;

import com.obdera.med.phone.app.entity.PageExtra;
import com.obdera.med.phone.app.util.LoginShopingUtil;
import com.obdera.med.phone.faq.ui.widget.FaqDataController;
import com.obdera.med.phone.faq.ui.widget.FaqRequestInterface;

/**
 * 不能提问时的提示: 没登录的请登录, 登录了的请购买课程.
 */
public class FaqPromptDialog {
	private Activity activity;
	private LoginShopingUtil loginShopingUtil;

	public FaqPromptDialog(Activity activity) {
		this.activity = activity;
		loginShopingUtil = new LoginShopingUtil(activity);
	}

	public void show() {
		loginShopingUtil.showShopDialog();
	}

	public void show(String message) {
		loginShopingUtil.showLoginDialog(message);
	}

	/**
	 * Same as show(message): opens the login dialog with that text.
	 */
	public void showMessage(String message) {
		show(message);
	}

	/** 剩余免费提问次数为 "0" 时提示, 否则 (次数没取到也是) 去提问 */
	public void showIfNoFreeCount(final Runnable ask) {
		FaqDataController free = new FaqDataController(activity);
		free.setStringcallback(new FaqRequestInterface<String>() {
			@Override
			public void successCallBack(String count) {
				// Only the exact string "0" blocks; null or any other value lets the question go
				// ahead through ask.
				if ("0".equals(count)) {
					show();
				} else {
					ask.run();
				}
			}

			@Override
			public void failCallBack() {
				ask.run();
			}
		});
		free.getFaqFreeCount(PageExtra.getUid());
	}
}
