package com.obdera.chinaacc.lplayer.utils;

/**
 * Stand-in for the vendor player library's log helper, which can't be had here: passes the
 * messages on to android.util.Log.
 */
public class Log {

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, String.valueOf(msg));
	}
}
