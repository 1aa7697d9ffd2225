/*
 * One-shot service. onStartCommand reads Preference and PageExtra, configures the push client only
 * when messages are wanted and a user is logged in, then stops itself without waiting.
 */
package com.obdera.med.phone.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.obdera.frame.jpush.util.AppUtils;
import com.obdera.frame.jpush.util.JPush;
import com.obdera.frame.log.Logger;
import com.obdera.med.phone.app.config.Preference;
import com.obdera.med.phone.app.entity.PageExtra;

import java.util.HashSet;
import java.util.Set;

/**
 * 登录后设置推送: 别名为用户uid, 标签为版本号, 接收时段按免打扰设置; 用户关闭了消息通知时不开启推送.
 * 与设置-消息通知页面(SettingInformView)用同样的标签和时段.
 */
public class JpushService extends Service {
	private static final String TAG = "JpushService";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Preference preference = Preference.getInstance_2();
		String uid = PageExtra.getUid();
		if (preference.readIsReceiveMsg() && !TextUtils.isEmpty(uid)) {
			JPush push = JPush.getInstance();
			push.start(this);
			Set<String> tags = new HashSet<String>();
			// Example: version code 57 gives the tag "VersionCode_57".
			tags.add(String.format("VersionCode_%d", AppUtils.getVersionCode(this)));
			push.setAliasAndTags(this, uid, tags);
			// 免打扰: 8点到22点, 否则全天
			if (preference.readDisturbCheck()) {
				push.setTime(this, 8, 22);
			} else {
				push.setTime(this, 0, 23);
			}
			Logger.i(TAG, "推送别名：" + uid);
		}
		// stopSelf with startId stops only if no newer start arrived, and START_NOT_STICKY keeps
		// the system from restarting the service.
		stopSelf(startId);
		return START_NOT_STICKY;
	}
}
