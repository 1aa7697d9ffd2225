/*
 * Converts between date strings and Date values and turns a past time into a short Chinese
 * relative label. toDate and friendly_time share per-thread formatters, while the other methods
 * build a formatter on each call. getCreateAt compares calendar fields one at a time;
 * friendly_time compares local days and then elapsed milliseconds. A failed parse gives null,
 * "Unknown", or the input unchanged, depending on the method.
 */
package com.obdera.med.phone.faq.util;

import com.obdera.frame.utils.StringUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimesUtil {

	
	public static String toTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(new Date());
	}

    /**
     * SimpleDateFormat holds mutable state while parsing and formatting, so each thread gets its
     * own instance rather than sharing one.
     */
    private final static ThreadLocal<SimpleDateFormat> dateFormater2 = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd");
        }
    };
    private final static ThreadLocal<SimpleDateFormat> dateFormater = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }
    };

    public static Date toDate(String sdate) {
        Date date = null;
        try {
            // A ParseException is swallowed, so callers get null and must check for it.
            date = dateFormater.get().parse(sdate);
        } catch (ParseException e) {
        }
        return date;
    }
    public static Date getDate(String date){
    	Date result = null;
    	  if (StringUtil.isNotNull(date)) {
    		  DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    		  try{
    			  result = format.parse(date);
    		  }catch(ParseException e){
    			  // Fallback for the text Date.toString produces; Locale.US lets English day and
    			  // month names parse under any device locale. If this also fails, the stack trace
    			  // is printed and null is returned.
    			  DateFormat format1 = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.US);
    			  try {
					result =  format1.parse(date);
					} catch (ParseException e1) {
						e1.printStackTrace();
					}
    		  }
          }
    	  return result;
    }
    
	public static String getCreateAt(Date date) {
		Calendar calendar = Calendar.getInstance();
		String result;
		// Date.getYear counts from 1900, hence the +1900; Date.getMonth is zero-based, matching
		// Calendar.MONTH.
		if ((calendar.get(Calendar.YEAR) - (date.getYear() + 1900)) > 0) {
			int diff = calendar.get(Calendar.YEAR) - (date.getYear() + 1900);
			if (diff == 1) {
				// Across one year boundary, months are counted through December: a date in month
				// index 10 seen in month index 2 gives 12 - 10 + 2 = 4, so "4月前"; 12 or more falls
				// through to "1年前".
				int monthDiff = (12 - date.getMonth() + calendar.get(Calendar.MONTH));
				if (monthDiff < 12) {
					result = monthDiff + "月前";
					return result;
				}
			}
			result = diff + "年前";

		} else if ((calendar.get(Calendar.MONTH) - date.getMonth()) > 0) {
			int diff = (calendar.get(Calendar.MONTH) - date.getMonth());
			result = diff + "月前";
		} else if ((calendar.get(Calendar.DATE) - date.getDate()) > 0) {
			// Only the first calendar field where now is ahead counts, whatever the elapsed time:
			// day 3 at 23:50 seen on day 4 at 00:10 gives "1天前".
			int diff = (calendar.get(Calendar.DATE) - date.getDate());
			result = diff + "天前";
		} else if ((calendar.get(Calendar.HOUR_OF_DAY) - date.getHours()) > 0) {
			int diff = (calendar.get(Calendar.HOUR_OF_DAY) - date.getHours());
			result = diff + "小时前";
		} else if ((calendar.get(Calendar.MINUTE) - date.getMinutes()) > 0) {
			int diff = (calendar.get(Calendar.MINUTE) - date.getMinutes());
			result = diff + "分钟前";
		} else {
			result = "1分钟前";
		}
		return result;
	}

	/*
	 * 获取距今几天的日期
	 */
    public static String friendly_time(String sdate) {
        Date time = toDate(sdate);

        if (time == null) {
            return "Unknown";
        }
        String result = "";
        Calendar cal = Calendar.getInstance();

        // Both times are rendered as yyyy-MM-dd in the default time zone, so equal strings mean
        // the same local calendar day.
        String curDate = dateFormater2.get().format(cal.getTime());
        String paramDate = dateFormater2.get().format(time);
        if (curDate.equals(paramDate)) {
            // Whole hours elapsed; under one hour the label shows minutes floored at 1, so 30
            // seconds ago gives "1分钟前" and 90 minutes ago gives "1小时前".
            int hour = (int) ((cal.getTimeInMillis() - time.getTime()) / 3600000);
            if (hour == 0)
                result = Math.max(
                        (cal.getTimeInMillis() - time.getTime()) / 60000, 1)
                        + "分钟前";
            else
                result = hour + "小时前";
            return result;
        }

        // Epoch milliseconds divided by 86400000 number UTC days, not local ones, so days can be 0
        // for two different local dates; that case is labelled like the same-day one.
        long lt = time.getTime() / 86400000;
        long ct = cal.getTimeInMillis() / 86400000;
        int days = (int) (ct - lt);
        if (days == 0) {
            int hour = (int) ((cal.getTimeInMillis() - time.getTime()) / 3600000);
            if (hour == 0)
                result = Math.max(
                        (cal.getTimeInMillis() - time.getTime()) / 60000, 1)
                        + "分钟前";
            else
                result = hour + "小时前";
        } else if (days == 1) {
            result = "昨天";
        } else if (days == 2) {
            result = "前天";
        } else if (days > 2 && days <= 10) {
            result = days + "天前";
        } else if (days > 10) {
            result = dateFormater2.get().format(time);
        }
        // A time on a later day than now gives a negative count, matches no branch and returns the
        // empty string.
        return result;
    }

    /**
     * 将 yyyyMMddHHmmss 形式的时间串转换为 yyyy-MM-dd HH:mm:ss 形式，解析失败时原样返回
     */
    public static String formatDateRule(String date) {
        try {
            SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat formatter2 = new SimpleDateFormat("yyyyMMddHHmmss");
            // Both formatters use the default time zone, so the wall-clock fields pass through
            // unchanged, e.g. a trailing 143000 becomes 14:30:00.
            date = formatter1.format(formatter2.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * 对立规则，用于还原时间，解析失败时原样返回
     */
    public static String oppositeFormatDateRule(String date) {
        try {
            SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat formatter2 = new SimpleDateFormat("yyyyMMddHHmmss");
            date = formatter2.format(formatter1.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }
}
