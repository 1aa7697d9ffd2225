/*
 * Shows app toasts through ToastBuilder, always with the course_labelzy image. The enum overload
 * maps each ToastType to a string resource, and the other two overloads take the text or a
 * resource id directly.
 */
package com.obdera.med.phone.shopping.util;

import android.content.Context;

import com.obdera.med.phone.R;
import com.obdera.med.phone.user.view.ToastBuilder;

/**
 * 公用的toast
 * 
 */
public class ToastUtil {

	/** toast 类型 */
	public enum ToastType {
		NET_WARN,
		UNLOAD_WARN,
		NO_SELECT_COURSE,//未选择课程
		DELETE_COURSE_FAIL//删除课程失败
	}

	public static void showToast(Context context, ToastType toastType) {
		// Switching on a null toastType throws NullPointerException, as it does for any Java enum
		// switch.
		switch (toastType) {
		case NET_WARN:
			new ToastBuilder(context).setImage(R.drawable.course_labelzy).setMessage(R.string.global_no_internet)
					.show();
			break;
		case UNLOAD_WARN:
			new ToastBuilder(context).setImage(R.drawable.course_labelzy).setMessage(R.string.global_please_login)
					.show();
			break;
		case NO_SELECT_COURSE:
			new ToastBuilder(context).setImage(R.drawable.course_labelzy).setMessage(R.string.buy_no_course)
					.show();
			break;
		case DELETE_COURSE_FAIL:
			new ToastBuilder(context).setImage(R.drawable.course_labelzy).setMessage(R.string.buy_delete_course_fault)
					.show();
			break;
		// Every current constant has its own case, so the default only matters for constants added
		// later.
		default:
			break;
		}
	}

	public static void showToast(Context context, String message) {
		new ToastBuilder(context).setImage(R.drawable.course_labelzy).setMessage(message).show();
	}

	public static void showToast(Context context, int stringId) {
		new ToastBuilder(context).setImage(R.drawable.course_labelzy).setMessage(stringId).show();
	}

}
