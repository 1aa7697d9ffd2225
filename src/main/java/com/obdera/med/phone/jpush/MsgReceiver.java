/*
 * Stores each custom push message for the user whose uid PageExtra currently holds. Broadcasts
 * with another action and messages with no text are dropped. The rest go to MsgService.insert with
 * a title and the receipt time as DateUtil formats it.
 */
package com.obdera.med.phone.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.obdera.frame.utils.DateUtil;
import com.obdera.med.phone.app.entity.PageExtra;

import java.util.Date;

/**
 * 接收推送服务转来的自定义消息, 记到当前用户的消息里, 在"消息"界面查看.
 */
public class MsgReceiver extends BroadcastReceiver {
	/** 推送服务的自定义消息广播和它的附加字段 */
	public static final String ACTION_MESSAGE = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

	@Override
	public void onReceive(Context context, Intent intent) {
		// A null or different action fails equals and returns with nothing stored.
		if (!ACTION_MESSAGE.equals(intent.getAction())) {
			return;
		}
		String message = intent.getStringExtra(EXTRA_MESSAGE);
		// Both null and empty bodies are dropped.
		if (TextUtils.isEmpty(message)) {
			return;
		}
		String title = intent.getStringExtra(EXTRA_TITLE);
		// A null or empty title becomes 通知, and the time stored is when onReceive runs.
		MsgService.insert(PageExtra.getUid(), TextUtils.isEmpty(title) ? "通知" : title, message,
				DateUtil.getString(new Date()));
	}
}
