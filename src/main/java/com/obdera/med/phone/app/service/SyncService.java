/*
 * Sync state lives in three flags touched only on the main thread, where both onStartCommand and
 * the Handler run. The Handler is handed to the upload classes, and messages 1 and 2 set
 * historyDone and behaviorDone. finishIfDone stops the service once both hold. The timeout message
 * sets both, so a missing report ends the sync after one minute.
 */
package com.obdera.med.phone.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.obdera.frame.log.Logger;
import com.obdera.frame.utils.NetUtil;
import com.obdera.frame.utils.PhoneUtil;
import com.obdera.frame.utils.StringUtil;
import com.obdera.med.phone.app.entity.PageExtra;

/**
 * 登录后的同步: 上传并取回听课记录(UploadStudyHistory), 上传学习行为(UploadStudyBehavior),
 * 两者都回报(消息1、2)或超时后停止自己; 做题记录(UploadExam)随之上传, 不回报.
 * 同步进行中再次启动不重复同步.
 */
public class SyncService extends Service {
	private static final String TAG = "SYNC";
	/** 听课记录同步完成 */
	private static final int MSG_HISTORY = 1;
	/** 学习行为上传完成 */
	private static final int MSG_BEHAVIOR = 2;
	private static final int MSG_TIMEOUT = 3;
	/** 上传类没有回报时最多等这么久 */
	private static final long TIMEOUT = 60 * 1000;

	private boolean running;
	private boolean historyDone;
	private boolean behaviorDone;

	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_HISTORY:
				historyDone = true;
				break;
			case MSG_BEHAVIOR:
				behaviorDone = true;
				break;
			case MSG_TIMEOUT:
				Logger.w(TAG, "同步超时");
				historyDone = true;
				behaviorDone = true;
				break;
			default:
				// Unknown message codes return without calling finishIfDone.
				return;
			}
			finishIfDone();
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (running) {
			return START_NOT_STICKY;
		}
		String uid = PageExtra.getUid();
		// With no user or no network there is nothing to sync, so the service stops at once
		// without setting running.
		if (TextUtils.isEmpty(uid) || !NetUtil.detectAvailable(this)) {
			stopSelf();
			return START_NOT_STICKY;
		}
		running = true;
		historyDone = false;
		behaviorDone = false;
		handler.sendEmptyMessageDelayed(MSG_TIMEOUT, TIMEOUT);
		Logger.i(TAG, "开始同步 " + uid);
		new UploadStudyHistory(this, handler).upload();
		// 没有学习行为记录时上传类不发请求也不回报
		String behavior = StudyBehaviorAnalysisService.selectAllRecordOfUser(uid,
				PhoneUtil.getDeviceUniqueID(this));
		if (StringUtil.isEmpty(behavior)) {
			// Marked done here because no report will come for this part; otherwise only the
			// timeout would end the sync, a full minute later.
			behaviorDone = true;
		} else {
			new UploadStudyBehavior(this, handler).upload();
		}
		// 上传做题记录并取回线上记录; UploadExam 不回报, 不等它
		new UploadExam(this).upload();
		return START_NOT_STICKY;
	}

	private void finishIfDone() {
		if (running && historyDone && behaviorDone) {
			running = false;
			// Clears the pending timeout so it cannot fire into a later sync run.
			handler.removeCallbacksAndMessages(null);
			Logger.i(TAG, "同步结束");
			stopSelf();
		}
	}

	@Override
	public void onDestroy() {
		running = false;
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
