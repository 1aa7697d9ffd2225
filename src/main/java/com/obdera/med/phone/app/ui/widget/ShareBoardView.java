package com.obdera.med.phone.app.ui.widget;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the share SDK's score share board, which can't be had here: the text goes to
 * Android's own share chooser (ACTION_SEND).
 */
public class ShareBoardView {

	public static void show(Activity activity) {
		share(activity, "我在用医学考试App做题，一起来练习吧！");
	}

	public static void show(Activity activity, String paperName, String score) {
		share(activity, "我在《" + paperName + "》中得了" + score + "分，一起来练习吧！");
	}

	private static void share(Activity activity, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		activity.startActivity(Intent.createChooser(intent, "分享"));
	}
}
