/*
 * Reads the installed app's version code from the package manager, giving 0 when the package
 * cannot be found.
 */
package com.obdera.frame.jpush.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 推送用的应用信息
 */
public class AppUtils {

	/** 应用的版本号, 取不到时为0 */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}
}
