package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Umeng analytics SDK, which can't be had here: events are only logged.
 */
public class MobclickAgent {

	public static void onEvent(Context context, String eventId) {
		Log.d("MobclickAgent", eventId);
	}
}
