/*
 * Logger sends each message to android.util.Log and, while isDebug is set, to every registered
 * FileLogger. Each level method, overload and older-named alias ends in print, which first
 * replaces a null tag or message. The shared loggers list is locked on itself both when
 * registering and when writing. While file writes run, addLogger on another thread waits.
 */
package com.obdera.frame.log;

import java.util.ArrayList;
import java.util.List;

import android.util.Log;

/**
 * 日志工具: 输出到android.util.Log, 调试模式(isDebug)下同时写入已注册的FileLogger.
 */
public class Logger {

	/** 调试模式, 打开时日志也写入文件 */
	public static boolean isDebug = false;

	private static final List<FileLogger> loggers = new ArrayList<FileLogger>();

	/**
	 * 注册文件日志; 同一文件只保留一个, 避免重复写入.
	 */
	public static void addLogger(FileLogger logger) {
		if (logger == null) {
			return;
		}
		synchronized (loggers) {
			// Walks backwards so that removing by index never skips the next entry. Any logger for
			// the same file is dropped before the new one is appended, so registering B for A's
			// file leaves only B.
			for (int i = loggers.size() - 1; i >= 0; i--) {
				if (loggers.get(i).getFile().equals(logger.getFile())) {
					loggers.remove(i);
				}
			}
			loggers.add(logger);
		}
	}

	public static void v(String tag, String msg) {
		print(Log.VERBOSE, tag, msg);
	}

	public static void d(String tag, String msg) {
		print(Log.DEBUG, tag, msg);
	}

	public static void i(String tag, String msg) {
		print(Log.INFO, tag, msg);
	}

	/**
	 * 多段内容依次拼接在msg之后.
	 */
	public static void i(String tag, String msg, Object... parts) {
		print(Log.INFO, tag, join(msg, parts));
	}

	public static void w(String tag, String msg) {
		print(Log.WARN, tag, msg);
	}

	public static void w(String tag, String msg, Object... parts) {
		print(Log.WARN, tag, join(msg, parts));
	}

	public static void e(String tag, String msg) {
		print(Log.ERROR, tag, msg);
	}

	// 旧版本的方法名
	public static void info(String tag, String msg) {
		i(tag, msg);
	}

	public static void debug(String tag, String msg) {
		d(tag, msg);
	}

	public static void error(String tag, String msg) {
		e(tag, msg);
	}

	public static void log(String tag, String msg) {
		d(tag, msg);
	}

	private static String join(String msg, Object... parts) {
		// String.valueOf makes a null msg "null". Each part is appended through its string form,
		// so i(tag, "n=", 3, "ms") logs "n=3ms"; a null parts array adds nothing.
		StringBuilder sb = new StringBuilder(String.valueOf(msg));
		if (parts != null) {
			for (Object part : parts) {
				sb.append(part);
			}
		}
		return sb.toString();
	}

	private static void print(int priority, String tag, String msg) {
		// Android's Log and the file loggers always get a non-null tag ("" in place of null) and
		// message ("null" in place of null).
		if (tag == null) {
			tag = "";
		}
		if (msg == null) {
			msg = "null";
		}
		Log.println(priority, tag, msg);
		// isDebug is read once per message, so toggling it affects only later messages.
		if (isDebug) {
			synchronized (loggers) {
				for (FileLogger logger : loggers) {
					logger.log(priority, tag, msg);
				}
			}
		}
	}
}
