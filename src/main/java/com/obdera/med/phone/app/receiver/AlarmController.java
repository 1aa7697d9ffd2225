/*
 * Schedules and cancels one-shot wake-up alarms that fire a broadcast to OneShotAlarm at a time
 * offset from now. An AlarmInfo supplies the offset, its Calendar unit, the title put in the
 * extra, and the request code that identifies the alarm. start and stop must build the same
 * PendingIntent (same target class and request code) so that cancel finds the alarm that start
 * set.
 */
package com.obdera.med.phone.app.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

/**
 * 闹钟定时器
 * 
 */
public class AlarmController {
	Context context;
	private AlarmManager am;

	public AlarmController(Context context) {
		super();
		this.context = context;
		am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}

	public void start(AlarmInfo info) {
		// 设置启动的闹钟
		Intent intent = new Intent(context, OneShotAlarm.class);
		intent.putExtra(EXTRA, info.title);
		// If a matching PendingIntent already exists, the system returns it without changes
		// because no update flag is given, so the extra from the first call stays.
		PendingIntent sender = PendingIntent.getBroadcast(context, info.requestCode, intent, PendingIntent.FLAG_IMMUTABLE);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		// unit is a Calendar field. For example, time 7 with Calendar.DAY_OF_MONTH sets the alarm
		// seven days from now, and the default Calendar.HOUR with time 2 sets it two hours from
		// now.
		calendar.add(info.unit, info.time);
		// RTC_WAKEUP uses wall-clock time and wakes the device when the alarm fires.
		am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
	}

	public void stop(AlarmInfo info) {
		// 注意启动和取消的地方要写一样的代码
		Intent intent = new Intent(context, OneShotAlarm.class);
		intent.putExtra(EXTRA, info.title);
		PendingIntent sender = PendingIntent.getBroadcast(context, info.requestCode, intent, PendingIntent.FLAG_IMMUTABLE);
		// And cancel the alarm.
		am.cancel(sender);
	}

	/**
	 * 闹钟对象信息
	 * 
	 */
	public static class AlarmInfo {
		public String title;
		public int requestCode;
		public int time;
		/**
		 * Hours are the default, so the three-argument constructor counts time in hours.
		 */
		public int unit = Calendar.HOUR;

		public AlarmInfo(String title, int requestCode, int time) {
			super();
			this.title = title;
			this.requestCode = requestCode;
			this.time = time;
		}

		public AlarmInfo(String title, int requestCode, int hour, int unit) {
			this(title, requestCode, hour);
			this.unit = unit;
		}
	}

	public static int REQUEST_CODE_ONE_WEEK = 234;
	public static int REQUEST_CODE_TWO_WEEK = 334;
	public static String EXTRA = "EXTRA";
}
