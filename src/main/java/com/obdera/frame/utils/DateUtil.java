/*
 * Formats dates and parses date strings against a fixed set of patterns, and renders elapsed time
 * as a short relative label. Each call builds its own SimpleDateFormat, so no formatter is shared
 * between threads.
 */
package com.obdera.frame.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式化与解析. 时间串为"yyyy-MM-dd HH:mm:ss", 日期串为"yyyy-MM-dd".
 */
public class DateUtil {

	private static final String TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
	private static final String DATE_PATTERN = "yyyy-MM-dd";
	/** 解析时依次尝试的格式 */
	private static final String[] PARSE_PATTERNS = { TIME_PATTERN, "yyyy-MM-dd HH:mm",
			"yyyy/MM/dd HH:mm:ss", DATE_PATTERN, "yyyy/MM/dd" };

	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	/**
	 * 时间串, 如"2015-03-08 14:05:09".
	 */
	public static String getString(Date date) {
		return new SimpleDateFormat(TIME_PATTERN, Locale.CHINA).format(date);
	}

	/**
	 * 日期串, 如"2015-03-08".
	 */
	public static String getDateString(Date date) {
		return new SimpleDateFormat(DATE_PATTERN, Locale.CHINA).format(date);
	}

	/**
	 * 解析时间串或日期串; 为空或无法解析时返回null.
	 */
	public static Date getDate(String str) {
		if (str == null) {
			return null;
		}
		str = str.trim();
		if (str.length() == 0) {
			return null;
		}
		for (String pattern : PARSE_PATTERNS) {
			SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
			// Strict parsing rejects out-of-range fields such as month 13 instead of rolling them
			// into the next year.
			format.setLenient(false);
			try {
				// Example: "2015-03-08 14:05" fails the first pattern, which needs seconds, and
				// matches "yyyy-MM-dd HH:mm".
				return format.parse(str);
			} catch (ParseException e) {
				// 试下一种格式
			}
		}
		return null;
	}

	/**
	 * 同getDate.
	 */
	public static Date toDate(String str) {
		return getDate(str);
	}

	/**
	 * 距今的相对时间: 刚刚、N分钟前、N小时前、N天前、N月前、N年前; date为null时返回"".
	 */
	public static String getCreateAt(Date date) {
		if (date == null) {
			return "";
		}
		// Dates in the future give a negative diff and land in the "刚刚" branch.
		long diff = System.currentTimeMillis() - date.getTime();
		if (diff < MINUTE) {
			return "刚刚";
		} else if (diff < HOUR) {
			return diff / MINUTE + "分钟前";
		} else if (diff < DAY) {
			// Integer division rounds down: 90 minutes is 5,400,000 ms, and 5,400,000 / 3,600,000
			// = 1, giving "1小时前".
			return diff / HOUR + "小时前";
		} else if (diff < 30 * DAY) {
			return diff / DAY + "天前";
		} else if (diff < 365 * DAY) {
			// Months are counted as 30 days, so 100 days gives 100 / 30 = 3, that is "3月前"; years
			// are 365 days.
			return diff / (30 * DAY) + "月前";
		}
		return diff / (365 * DAY) + "年前";
	}
}
