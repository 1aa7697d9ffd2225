package com.obdera.med.phone.app.ui.widget;

import android.app.Activity;
import android.content.Intent;

/**
 * 分享成绩: 交给系统的分享 (ACTION_SEND) 选择应用.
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
