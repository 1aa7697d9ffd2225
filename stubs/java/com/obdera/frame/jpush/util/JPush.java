package com.obdera.frame.jpush.util;

import android.content.Context;
import android.util.Log;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for the app's wrapper of the JPush push SDK, whose service can't be had here: keeps the
 * push state (running, alias, tags, allowed hours) in memory and logs each change.
 */
public class JPush {
	private static final String TAG = "JPush";
	private static JPush instance;

	private boolean stopped;
	private String alias;
	private Set<String> tags = Collections.emptySet();
	private int startHour = 0;
	private int endHour = 23;

	public static synchronized JPush getInstance() {
		if (instance == null) {
			instance = new JPush();
		}
		return instance;
	}

	/** 恢复推送 */
	public synchronized void start(Context context) {
		stopped = false;
		Log.i(TAG, "push started");
	}

	/** 停止推送 */
	public synchronized void stopPush(Context context) {
		stopped = true;
		Log.i(TAG, "push stopped");
	}

	/** 别名(用户uid)和标签 */
	public synchronized void setAliasAndTags(Context context, String alias, Set<String> tags) {
		this.alias = alias;
		this.tags = tags == null ? Collections.<String>emptySet()
				: Collections.unmodifiableSet(new LinkedHashSet<String>(tags));
		Log.i(TAG, "alias=" + this.alias + " tags=" + this.tags);
	}

	/** 每天接收推送的时段, 小时 */
	public synchronized void setTime(Context context, int startHour, int endHour) {
		this.startHour = startHour;
		this.endHour = endHour;
		Log.i(TAG, "push time " + this.startHour + "-" + this.endHour + (stopped ? " (stopped)" : ""));
	}

	/** Whether push is stopped, for tests */
	public synchronized boolean isStopped() {
		return stopped;
	}

	/** The allowed hours as {start, end}, for tests */
	public synchronized int[] getTime() {
		return new int[] { startHour, endHour };
	}
}
