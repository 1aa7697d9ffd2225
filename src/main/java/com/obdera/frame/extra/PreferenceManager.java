/*
 * Static helpers that read and write a few framework keys through the shared AppPreference
 * instance.
 */
package com.obdera.frame.extra;

/**
 * 框架首选项入口: 库中的偏好类(播放、下载、导入)继承此类, 与AppPreference读写同一个文件.
 */
public class PreferenceManager {
	/** 最后一次登录的用户id */
	private static final String LAST_UID = "last_uid";
	/** 待上传的启动记录("网络#运行时长,..."), 上传成功后清空 */
	private static final String APP_RUN = "app_run";

	public static AppPreference getPreference() {
		return AppPreference.getInstance();
	}

	public static String getLastUid() {
		// Empty string when no uid has been saved yet.
		return getPreference().getString(LAST_UID, "");
	}

	public static void setLastUid(String uid) {
		getPreference().saveString(LAST_UID, uid);
	}

	public static void setAppRun(String appRun) {
		getPreference().saveString(APP_RUN, appRun);
	}
}
