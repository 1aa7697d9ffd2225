/*
 * Fetches a URL's response, parses it into a bean of the requested class, saves the bean to a file
 * keyed by an MD5 of the caller's key, then reads the bean back from that file and returns it. A
 * SharedPreferences store named after the class keeps one timestamp string per file key.
 * updateNewDate writes that timestamp after a fetch, and again when the read-back bean is null,
 * throws, or reports an error. The static date helpers parse and compare strings in the
 * "yyyy-MM-dd HH:mm:ss" form that getCurrentDate produces.
 */
package com.obdera.med.phone.report.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.obdera.frame.crypto.MD5;
import com.obdera.frame.log.Logger;
import com.obdera.frame.utils.StringUtil;
import com.obdera.med.phone.report.bean.ErrorWarnable;
import com.obdera.med.phone.report.parse.Parser;
import com.obdera.med.phone.shopping.api.HttpClient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Caches {

	private Context context;
	private static final String TAG = Caches.class.getSimpleName();

	/**
	 * Static, so all Caches instances share one preferences handle, and each constructor call
	 * replaces it.
	 */
	protected static SharedPreferences mSP;

	public Caches(Context context) {
		this.context = context;
		mSP = this.context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
	}

	/**
	 * Because isOutdate returns true, every call sends the GET request and overwrites the file
	 * before reading it. The result is whatever CacheFileUtil.read yields, cast unchecked to T, or
	 * null if reading throws.
	 */
	public <T> T get(Class<T> t, String url, String key) {
		String fileKey = getFileKey(key);
		boolean outdate = isOutdate(fileKey);
		if (outdate) {
			String result = HttpClient.getRequest(url);
			// This only controls logging; the parse and save below run even when the result is
			// empty.
			if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(result)) {
				Logger.v("REPORT", url);
				Logger.v("REPORT", result);
			}
			T bean = Parser.parse(t, result);
			CacheFileUtil.save(context, fileKey, bean);

			updateNewDate(fileKey);
		}

		T tt = null;
		try {
			tt = (T) CacheFileUtil.read(context, fileKey);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			updateNewDate(fileKey);

		}
		if (tt == null) {
			updateNewDate(fileKey);
		} else if (tt instanceof ErrorWarnable) {
			ErrorWarnable errorWarnable = (ErrorWarnable) tt;
			if (errorWarnable.isError()) {
				//异常接口数据
				updateNewDate(fileKey);
			}
		}
		return tt;
	}

	/**
	 * 检测是否过期（始终视为过期）
	 */
	private boolean isOutdate(String fileKey) {
		return true;
	}

	/**
	 * The parts are joined with no separator before hashing, so ("ab", "c") and ("a", "bc") give
	 * the same file key.
	 */
	private String getFileKey(String... str) {
		StringBuilder sb = new StringBuilder();
		for (String string : str) {
			sb.append(string);
		}
		String fileKey = MD5.getMD5(sb.toString());
		return fileKey;
	}

	public static String getCurrentDate() {
		Date date = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return format.format(date);
	}

	/**
	 * Commits synchronously and does nothing until a constructor has set mSP, or when
	 * StringUtil.isNotNull rejects fileKey.
	 */
	private void updateNewDate(String fileKey) {
		if (mSP == null)
			return;
		if (StringUtil.isNotNull(fileKey)) {
			SharedPreferences.Editor edit = mSP.edit();
			edit.putString(fileKey, getCurrentDate());
			edit.commit();
		}
	}

	/**
	 * 判断日期是否是同一天
	 * 
	 * @param lastDate
	 * @return
	 */
	public static boolean isTheSameDay(String lastDate) {
		// Compares year, month and day of month in the default time zone against now, so 00:01 and
		// 23:59 of one day match. Null, empty or unparsable input gives false.
		if (lastDate == null || "".equals(lastDate)) {
			return false;
		}
		Date curDate = new Date();
		Date parse = null;
		try {
			parse = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(lastDate);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		Calendar c1 = Calendar.getInstance();
		Calendar c2 = Calendar.getInstance();
		c1.setTime(parse);
		c2.setTime(curDate);
		if (c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
				&& c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH)
				&& c1.get(Calendar.DAY_OF_MONTH) == c2
						.get(Calendar.DAY_OF_MONTH)) {
			return true;
		}
		return false;
	}

	/**
	 * Tries "yyyy-MM-dd HH:mm:ss" first, then the Date.toString form with US day and month names.
	 * Returns null for empty input or when both patterns fail.
	 */
	public static Date getDate(String str) {
		Date date = null;
		if (!StringUtil.isNotNull(str)) {
			return date;
		}
		try {
			date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(str);
		} catch (ParseException e) {
			try {
				date = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy",
						Locale.US).parse(str);
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
		}
		return date;
	}
}
