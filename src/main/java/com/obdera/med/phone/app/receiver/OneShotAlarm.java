/*
 * Receives the alarm broadcast and hands the title to NotificationHelper only when the title extra
 * is present; an alarm without a title shows nothing.
 */
package com.obdera.med.phone.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 闹钟到时: AlarmController定的提醒响起时, 以闹钟的标题(EXTRA)发出通知, 点击通知打开应用.
 */
public class OneShotAlarm extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String title = intent.getStringExtra(AlarmController.EXTRA);
		if (title != null) {
			NotificationHelper.getInstance().sendPendingNotification(title, context);
		}
	}
}
