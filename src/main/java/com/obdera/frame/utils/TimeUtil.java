/*
 * Converts between a count of seconds and colon-separated clock text, and returns the current
 * epoch time in milliseconds.
 */
package com.obdera.frame.utils;

/**
 * 秒数与"hh:mm:ss"时间串互转.
 */
public class TimeUtil {

	/**
	 * "hh:mm:ss"、"mm:ss"或秒数转成秒; 小数秒舍去, 空串或无法解析时为0.
	 */
	public static int getSecond(String time) {
		if (time == null) {
			return 0;
		}
		String[] parts = time.trim().split(":");
		int seconds = 0;
		try {
			for (String part : parts) {
				part = part.trim();
				if (part.length() == 0) {
					return 0;
				}
				// Each field multiplies the running total by 60: "1:02:05" gives (1*60+2)*60+5 =
				// 3725, "1.9" gives 1, and "a:10" or "1::5" gives 0.
				seconds = seconds * 60 + (int) Double.parseDouble(part);
			}
		} catch (NumberFormatException e) {
			return 0;
		}
		return seconds;
	}

	/**
	 * 秒数转"hh:mm:ss", 如 3725 -> "01:02:05"; 负数按0.
	 */
	public static String getString(int seconds) {
		if (seconds < 0) {
			seconds = 0;
		}
		// Hours are not capped at two digits: 360000 seconds gives "100:00:00".
		int h = seconds / 3600;
		int m = seconds % 3600 / 60;
		int s = seconds % 60;
		return two(h) + ":" + two(m) + ":" + two(s);
	}

	/** 当前时间, 毫秒 */
	public static long getTimemillisecond() {
		return System.currentTimeMillis();
	}

	private static String two(int n) {
		return n < 10 ? "0" + n : String.valueOf(n);
	}
}
