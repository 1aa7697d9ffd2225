/*
 * Checks one AlarmController round trip against Robolectric's alarm and notification shadows.
 * Starting a seven-day reminder schedules an RTC_WAKEUP alarm. Firing its PendingIntent posts a
 * notification titled with the reminder text. Stopping the reminder leaves no alarm scheduled.
 */
package com.obdera.med.phone.app.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AlarmControllerTest {

	@Test
	public void reminderFiresAsNotificationAndStopCancelsIt() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		AlarmController controller = new AlarmController(app);
		AlarmController.AlarmInfo week = new AlarmController.AlarmInfo("一周没有学习了", AlarmController.REQUEST_CODE_ONE_WEEK, 7,
				Calendar.DAY_OF_MONTH);
		// Taken before start, so the trigger time minus now minus 7 days is at least 0, and below
		// 60000 ms when start takes under a minute. For example, a trigger 350 ms after the exact
		// seven-day mark gives late = 350.
		long now = System.currentTimeMillis();
		controller.start(week);

		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		long late = alarm.getTriggerAtMs() - now - 7L * 24 * 3600 * 1000;
		assertTrue("fires 7 days on: " + late, late >= 0 && late < 60000);
		alarm.operation.send();
		// send delivers its broadcast through the main looper. Idling the looper lets the receiver
		// post the notification before the test looks it up.
		ShadowLooper.idleMainLooper();
		Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(20120826);
		assertEquals("一周没有学习了", shadowOf(shown).getContentTitle().toString());
		assertEquals("移动课程", shadowOf(shown).getContentText().toString());

		controller.stop(week);
		assertNull(alarms.getNextScheduledAlarm());
	}
}
