/*
 * Exam settings stored through the app preference base class; writeString saves a string value
 * under a key by calling the inherited saveString.
 */
package com.obdera.med.phone.exam.task;

import android.content.Context;

import com.obdera.frame.extra.AppPreference;

/**
 * 题库的设置项 (如成绩记录的同步时间), 存在应用的设置文件中.
 */
public class ExamPreference extends AppPreference {

	public ExamPreference(Context context) {
		super();
	}

	public void writeString(String key, String value) {
		saveString(key, value);
	}
}
