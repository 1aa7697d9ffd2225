/*
 * Static helpers that open screens from any Context; FLAG_ACTIVITY_NEW_TASK lets that context be a
 * non-activity one.
 */
package com.obdera.med.phone.shopping.util;

import android.content.Context;
import android.content.Intent;

import com.obdera.med.phone.app.ui.TabMainActivity;
import com.obdera.med.phone.user.ui.ChatMsgActivity;

/**
 * 提供课程页面的进入方法
 * 
 */
public class PageUtils {
	/** 进入你的课程页面 */

	public static void gotoMyCoursePage(Context context) {
		Intent i = new Intent(context, TabMainActivity.class);
		// Passes tab index 1 under "EXTRA_TAB_INDEX" for TabMainActivity to read.
		i.putExtra("EXTRA_TAB_INDEX", 1);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}

	/** 进入客服中心页面 */
	public static void gotoCustomerServiceCenter(Context context) {
		Intent i = new Intent(context, ChatMsgActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}
}
