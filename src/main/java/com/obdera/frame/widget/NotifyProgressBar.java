/*
 * Shows one progress notification built from a custom RemoteViews layout: an icon, a bar out of
 * 100, a percent label and a message line. The constructor builds the notification and fetches the
 * NotificationManager. showNotify posts it, updateProgressBar reposts it with new values, and
 * cancelNotify removes it. Every post uses the same id, so each one replaces the previous entry
 * rather than adding another.
 */
package com.obdera.frame.widget;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.obdera.R;

public class NotifyProgressBar {
	private static NotifyProgressBar notifyProgressBar = null;

	private int logo = R.drawable.ic_launcher;// 通知栏logo
	private int notifyId = 200;
	private Notification notification = null;
	private Context context;
	private NotificationManager manager = null;
	private String title;

	public NotifyProgressBar(Context context, String title, int logo) {
		this.context = context;
		this.title = title;
		this.logo = logo;
		initNotify();
	}

	/**
	 * Keeps the first instance ever made; the context, title and logo passed on later calls are
	 * ignored once it exists.
	 */
	public static NotifyProgressBar getInstance(Context context, String title,
			int logo) {
		if (notifyProgressBar == null) {
			notifyProgressBar = new NotifyProgressBar(context, title, logo);
		}
		return notifyProgressBar;
	}

	@SuppressWarnings("deprecation")
	private void initNotify() {
		notification = new Notification(logo, title, System.currentTimeMillis());
		notification.contentView = new RemoteViews(this.context
				.getPackageName(), R.layout.notifi_layout);
		notification.contentView.setImageViewResource(R.id.notify_imageView,
				logo);
		notification.contentView.setProgressBar(R.id.notify_progressBar, 100,
				0, false);
		notification.contentView.setTextViewText(R.id.notify_textView, "0%");
		notification.contentIntent = PendingIntent.getActivity(context, 0,
				new Intent(), 0);
		manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

	}

	/**
	 * 显示通知栏
	 * 
	 */
	public void showNotify(String name) {
		notification.contentView.setTextViewText(R.id.msg_textView, name);
		manager.notify(notifyId, notification);
	}

	/**
	 * 更新进度条
	 * 
	 * @param progress
	 */

	public void updateProgressBar(int progress, String name) {
		try {
			// A fresh RemoteViews is built on each call, so the message line set in showNotify is
			// gone and has to be set again here. For example, progress 45 gives a bar at 45 of 100
			// and the label "45%".
			notification.contentView = new RemoteViews(this.context
					.getPackageName(), R.layout.notifi_layout);
			notification.contentView.setImageViewResource(
					R.id.notify_imageView, logo);
			notification.contentView.setProgressBar(R.id.notify_progressBar,
					100, progress, false);
			notification.contentView.setTextViewText(R.id.notify_textView,
					progress + "%");
			notification.contentView.setTextViewText(R.id.msg_textView, name);
			manager.notify(notifyId, notification);
		} catch (SecurityException se) {
			se.printStackTrace();
		} catch (OutOfMemoryError oe) {
			oe.printStackTrace();
		} catch (RuntimeException re) {
			re.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 取消通知栏
	 * 
	 */
	public void cancelNotify() {
		manager.cancel(notifyId);
	}

}
