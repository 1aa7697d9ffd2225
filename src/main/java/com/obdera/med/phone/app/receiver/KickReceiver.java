/*
 * register attaches one receiver to the application context for the kick action. onReceive then
 * clears the login fields in PageExtra and opens LoginActivity in a new task.
 */
package com.obdera.med.phone.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.obdera.frame.analysis.WatchDog;
import com.obdera.frame.log.Logger;
import com.obdera.med.phone.app.entity.PageExtra;
import com.obdera.med.phone.app.ui.LoginActivity;
import com.obdera.med.phone.app.ui.ModelApplication;

/**
 * 被踢下线: 看门狗发现账号已在其它终端登录时发出广播, 这里结束本机登录、停止统计和看门狗,
 * 打开登录页并弹出下线通知(KICK_LOGOUT; 广播带有WatchDog_message时作为通知内容).
 */
public class KickReceiver extends BroadcastReceiver {
	private static final String TAG = "KickReceiver";

	/** 注册到应用上下文, 应用启动时调用一次 */
	public static void register(Context context) {
		IntentFilter filter = new IntentFilter(WatchDog.BRAOADCAST_ACTION_KICK);
		// The application context keeps the receiver alive past any single activity; the given
		// context is used only if none is returned.
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		// 广播只由本应用发出, 不接收外部应用的
		if (Build.VERSION.SDK_INT >= 33) {
			app.registerReceiver(new KickReceiver(), filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			app.registerReceiver(new KickReceiver(), filter);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// 已下线(无用户)时不再处理
		if (!WatchDog.BRAOADCAST_ACTION_KICK.equals(intent.getAction()) || TextUtils.isEmpty(PageExtra.getUid())) {
			return;
		}
		// The uid is logged before it is cleared below. Once it is cleared, repeated kick
		// broadcasts fall into the early return above.
		Logger.i(TAG, "账号在其它终端登录, 下线 " + PageExtra.getUid());
		Context app = context.getApplicationContext();
		if (app instanceof ModelApplication) {
			((ModelApplication) app).getAnalysisThread().quit();
		}
		PageExtra.setBuy(false);
		PageExtra.setSid("");
		PageExtra.setUid("");
		PageExtra.setLogin(false);

		Intent login = new Intent(context, LoginActivity.class);
		// NEW_TASK is required because a receiver's context is not an activity; CLEAR_TOP drops
		// screens above an existing LoginActivity.
		login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		login.putExtra("KICK_LOGOUT", "true");
		// A broadcast without the message extra passes null here.
		login.putExtra("WatchDog_message", intent.getStringExtra("WatchDog_message"));
		context.startActivity(login);
	}
}
