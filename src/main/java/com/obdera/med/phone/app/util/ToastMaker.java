/*
 * Shows a ToastBuilder toast whose icon is picked by ToastType. The resource-ID overload loads the
 * string from the context's resources and passes it to the String overload, which does the
 * display.
 */
package com.obdera.med.phone.app.util;

import android.content.Context;
import android.content.res.Resources;

import com.obdera.med.phone.R;
import com.obdera.med.phone.user.view.ToastBuilder;

/**
 * 提示框
 */
public class ToastMaker {

	public static enum ToastType {
		WARNING, SUCC, ERR
	}

	public static void makeToast(Context context, ToastType type, int stringID) {
		Resources rs = context.getResources();
		String toastContent = rs.getString(stringID);
		makeToast(context, type, toastContent);
	}

	public static void makeToast(Context context, ToastType type, String toastContent) {

		// Each type maps to one drawable. A null type throws a NullPointerException at the switch,
		// and default is never reached for the three declared constants.
		switch (type) {
		case WARNING:
			new ToastBuilder(context).setImage(R.drawable.course_labelzy).setMessage(toastContent).show();
			break;
		case SUCC:
			new ToastBuilder(context).setImage(R.drawable.course_label02zc).setMessage(toastContent).show();
			break;
		case ERR:
			new ToastBuilder(context).setImage(R.drawable.course_labelsb).setMessage(toastContent).show();
			break;
		default:
			break;
		}

	}

}
