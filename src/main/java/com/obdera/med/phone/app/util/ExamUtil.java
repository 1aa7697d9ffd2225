/*
 * Loads the current user's exam list as Major entries through a ListModelImpl of type My_Exam and
 * passes the result to an optional callback: onPreExecute before loading, then onSuccess with the
 * loaded data or onErr with a message.
 */
package com.obdera.med.phone.app.util;

import android.content.Context;

import com.obdera.frame.impl.OnCallback;
import com.obdera.frame.model.AsyncObserver;
import com.obdera.frame.model.ListModel;
import com.obdera.frame.utils.NetUtil;
import com.obdera.med.phone.app.entity.Major;
import com.obdera.med.phone.app.model.ListModelImpl;
import com.obdera.med.phone.app.model.RequestTypeImpl;

import java.util.List;

/**
 * 我的考试 工具类
 * 
 */
public class ExamUtil {

	public static void request(final Context context, final OnCallback<List<Major>> callback) {
		// With no network it returns without notifying the callback at all, so not even
		// onPreExecute is called.
		if (!NetUtil.detectAvailable(context)) {
			return;
		}
		if (callback != null)
			callback.onPreExecute();

		final ListModel<Major> loader = new ListModelImpl<Major>(RequestTypeImpl.My_Exam);
		loader.registerDataSetObserver(new AsyncObserver() {
			public void onError(Throwable ex) {
				if (callback != null) {
					String err = "获取数据失败!";
					// Falls back to the fixed failure text when the exception or its message is
					// null.
					if (ex != null && ex.getMessage() != null)
						err = ex.getMessage().toString();
					callback.onErr(err);
				}
			}

			public void onChanged() {
				if (callback != null)
					callback.onSuccess(loader.getData());
			}

		});
		loader.start();
	}
}
