/*
 * Builds HTML fragments for the answer card: durations as hours, minutes and seconds, with each
 * unit label wrapped in small tags. It also exposes the shared list of open exam screens.
 */
package com.obdera.med.phone.exam.task;

import android.app.Activity;

import java.util.List;

/**
 * 答题卡的时间和单位文字.
 */
public class TimeUtil {
	/** 打开着的做题界面, 与 ExamActivityStack 同一个列表 */
	public static List<Activity> activitys = ExamActivityStack.activities;

	/** 秒数转为 "1<small>时</small>2<small>分</small>3<small>秒</small>" (不足一小时不显示时) */
	public static String formatSecondToTimeStr(int seconds) {
		// Negative input is clamped to zero, so the output reads 0 minutes 0 seconds.
		if (seconds < 0) {
			seconds = 0;
		}
		// Example: 3725 s gives hours 1, minutes 125 / 60 = 2 and seconds 5. For 125 s the hours
		// part is skipped, leaving 2 minutes 5 seconds.
		int hours = seconds / 3600;
		int minutes = seconds % 3600 / 60;
		StringBuilder text = new StringBuilder();
		if (hours > 0) {
			text.append(hours).append(formatTextStyle("时"));
		}
		text.append(minutes).append(formatTextStyle("分"));
		text.append(seconds % 60).append(formatTextStyle("秒"));
		return text.toString();
	}

	/** 单位文字用小字 */
	public static String formatTextStyle(String text) {
		return "<small>" + text + "</small>";
	}
}
