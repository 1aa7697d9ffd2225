/*
 * Shows one ongoing notification with an icon, a 0 to 100 progress bar, a percent label and a
 * name, built on a RemoteViews layout. getInstance returns one shared instance, and the
 * constructor builds the notification and its tap intent once. showNotify, updateProgressBar and
 * cancelNotify then post, refresh or remove it under the same id.
 */
package com.obdera.download.down;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.obdera.download.R;

/**
 * 通知 Notification
 */
public class NotifyProgressBar {

	private int logo = R.drawable.ic_launcher;
	/**
	 * Fixed id, so every notify call replaces the same notification and cancelNotify removes it.
	 */
	private int notifyId = 200;
	private Context context;
	private String title;
	private Class<?> SplashActivity;
	private static NotifyProgressBar notifyProgressBar = null;
	private Notification notification = null;
	private NotificationManager manager = null;

	public NotifyProgressBar(Context context, Class<?> SplashActivity, String title, int logoDrawable) {
		this.context = context;
		this.SplashActivity = SplashActivity;
		this.title = title;
		this.logo = logoDrawable;
		initNotify();
	}

	/**
	 * Only the first call's arguments are used; later calls return the existing instance and
	 * ignore their context, activity, title and logo.
	 */
	public static NotifyProgressBar getInstance(Context context, Class<?> SplashActivity, String title, int logoDrawable) {
		if (notifyProgressBar == null) {
			notifyProgressBar = new NotifyProgressBar(context, SplashActivity, title, logoDrawable);
		}
		return notifyProgressBar;
	}

	private void initNotify() {
		notification = new Notification(logo, this.title, System.currentTimeMillis());
		
		// 在RemoteView上获取到 View
		notification.contentView = new RemoteViews(context.getPackageName(), R.layout.notifi_layout);
		notification.contentView.setImageViewResource(R.id.notify_imageView, logo);
		notification.contentView.setProgressBar(R.id.notify_progressBar, 100, 0, false);
		notification.contentView.setTextViewText(R.id.notify_textView, "0%");
		if (SplashActivity != null) {
			// A MAIN/LAUNCHER intent with these flags acts like tapping the app icon, bringing an
			// existing task to the front; NEW_TASK is required to start an activity from outside
			// an activity context.
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setClass(context, SplashActivity);
			// 关键的一步，设置启动模式
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			notification.contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
		} else {
			// Without a splash class an empty intent is used, so the notification still has a
			// content intent.
			notification.contentIntent = PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
		}

		// The user cannot swipe or clear this notification; only cancelNotify removes it.
		notification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
		manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * 点击通知显示什么消息
	 */
	public void showNotify(String name) {
		// Changes only the name text on the current view; the bar and percent keep their last
		// values.
		notification.contentView.setTextViewText(R.id.msg_textView, name);
		manager.notify(notifyId, notification);
	}

	/**
	 * 更新进度条
	 */
	public void updateProgressBar(int progress, String name) {
		try {
			// A new RemoteViews replaces the old one, so every field is set again here; for
			// example, progress 37 shows the bar at 37 of 100 and the text 37%.
			notification.contentView = new RemoteViews(context.getPackageName(), R.layout.notifi_layout);
			notification.contentView.setImageViewResource(R.id.notify_imageView, logo);
			notification.contentView.setProgressBar(R.id.notify_progressBar, 100, progress, false);
			notification.contentView.setTextViewText(R.id.notify_textView, progress + "%");
			notification.contentView.setTextViewText(R.id.msg_textView, name);
			manager.notify(notifyId, notification);
		} catch (Exception e) {
		}
	}

	public void cancelNotify() {
		manager.cancel(notifyId);
	}
}
