/*
 * Sends an in-process broadcast that tells listeners the network is connected. Receivers register
 * with LocalBroadcastManager for BRAOADCAST_ACTION_NET_CONNECTED.
 */
package com.obdera.med.phone.app.receiver;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.obdera.frame.activity.BaseApplication;

/**
 * 广播帮助类
 * 
 */
public abstract class BroadcastHelper {
	/**
	 * 网络连接状态改变提示广播
	 * 
	 */
	public static final String BRAOADCAST_ACTION_NET_CONNECTED = "BRAOADCAST_ACTION_NET_CONNECTED";

	/**
	 * 发送网络状态已连接广播
	 * 
	 */
	public static void sendNetConnected() {
		Intent intent = new Intent();
		intent.setAction(BRAOADCAST_ACTION_NET_CONNECTED);
		// The application context is used, so callers need no context of their own. The broadcast
		// reaches only receivers in this app's process.
		LocalBroadcastManager.getInstance(BaseApplication.mContext).sendBroadcast(intent);
	}

	public static String TAG = BroadcastHelper.class.getSimpleName();
}
