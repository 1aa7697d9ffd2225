/*
 * Posts and clears a single status-bar notification that opens SplashActivity when tapped. A
 * lazily created singleton holds the NotificationManager, and both methods act on one fixed
 * notification id.
 */
package com.obdera.med.phone.app.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.obdera.frame.activity.BaseApplication;
import com.obdera.med.phone.R;
import com.obdera.med.phone.app.ui.SplashActivity;

public class NotificationHelper {

	/**
	 * Every send uses this id, so a new notification replaces the one shown before, and
	 * clearPendingNotification removes it.
	 */
	private final static int ID_PENDING = 20120826;
	private static NotificationHelper instance;

	/**
	 * This is read when the singleton is first built, so BaseApplication.mContext must be set
	 * before the first getInstance call.
	 */
	NotificationManager notificationManager = (NotificationManager) BaseApplication.mContext
	        .getSystemService(Context.NOTIFICATION_SERVICE);

	private NotificationHelper() {

	}

	public static synchronized NotificationHelper getInstance() {
		if (instance == null) {
			instance = new NotificationHelper();
		}
		return instance;
	}

	/**
	 * 发送通知
	 * 
	 * @param text
	 *            文字描述
	 * @param context
	 *            上下文
	 */
	@SuppressWarnings("deprecation")
	public void sendPendingNotification(String text, Context context) {
		Notification n = new Notification(R.drawable.ic_launcher, text, System.currentTimeMillis());
		// FLAG_ONGOING_EVENT stops the user from swiping the notification away, and
		// FLAG_AUTO_CANCEL removes it once it is tapped.
		n.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_AUTO_CANCEL;
		Intent appIntent = new Intent(context, SplashActivity.class);
		PendingIntent destIntent = PendingIntent.getActivity(context, 0, appIntent,
		        PendingIntent.FLAG_IMMUTABLE);
		// The text serves as both ticker and title, and the content line is fixed.
		n.setLatestEventInfo(context, text, "移动课程", destIntent);
		notificationManager.notify(ID_PENDING, n);
	}

	public void clearPendingNotification() {
		notificationManager.cancel(ID_PENDING);
	}
}
