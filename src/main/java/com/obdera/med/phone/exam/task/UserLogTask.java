/*
 * Runs the score-record sync off the main thread by passing the task's string parameters directly
 * to UploadExam.upload. When doInBackground returns, it posts message 1 to the handler on the main
 * thread.
 */
package com.obdera.med.phone.exam.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;

import com.obdera.med.phone.app.service.UploadExam;

/**
 * 同步用户的做题记录: 上传本地成绩并取回线上成绩 (UploadExam), 然后通知 handler (消息 1).
 * 参数: 用户名, 用户ID, 题库ID.
 */
public class UserLogTask extends AsyncTask<String, Void, Void> {
	private Activity activity;
	private Handler handler;

	public UserLogTask(Activity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	@Override
	protected Void doInBackground(String... params) {
		new UploadExam(activity).upload(params);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// No result value is passed with the message; the receiver only learns that the background
		// step returned.
		handler.sendEmptyMessage(1);
	}
}
