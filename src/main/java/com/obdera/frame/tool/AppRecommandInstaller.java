/*
 * Opens a recommended app. If its package has a launch intent, the app itself starts; otherwise
 * the system is asked to view the download URL. When neither is possible, a toast is shown.
 */
package com.obdera.frame.tool;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.obdera.frame.bean.MoreAppInfo;
import com.obdera.frame.widget.MyToast;

/**
 * 推荐应用的安装: 已装的应用直接打开, 否则交给系统按下载地址下载安装包.
 */
public class AppRecommandInstaller {
	private final Context context;
	private MoreAppInfo item;

	public AppRecommandInstaller(Context context) {
		this.context = context;
	}

	public void setItem(MoreAppInfo item) {
		this.item = item;
	}

	public void installerApp() {
		if (item == null) {
			return;
		}
		Intent intent = null;
		if (!TextUtils.isEmpty(item.getPackageName())) {
			// The PackageManager returns null when the package isn't installed or has no launcher
			// activity, which falls through to the download URL.
			intent = context.getPackageManager().getLaunchIntentForPackage(item.getPackageName());
		}
		if (intent == null) {
			if (TextUtils.isEmpty(item.getDownloadUrl())) {
				MyToast.show(context, "暂无下载地址");
				return;
			}
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getDownloadUrl()));
		}
		// The context may not be an Activity, and starting an activity from a non-Activity context
		// needs FLAG_ACTIVITY_NEW_TASK.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			MyToast.show(context, "无法打开下载地址");
		}
	}
}
