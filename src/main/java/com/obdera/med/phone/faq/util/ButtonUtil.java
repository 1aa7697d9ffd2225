package com.obdera.med.phone.faq.util;

import android.os.SystemClock;

/**
 * 防止连续点击: 距上次点击不到半秒算连续点击.
 */
public class ButtonUtil {
	private static final long INTERVAL = 500;
	private static long lastClick;

	public static boolean isFrequentClick() {
		long now = SystemClock.elapsedRealtime();
		boolean frequent = now - lastClick < INTERVAL;
		lastClick = now;
		return frequent;
	}
}
