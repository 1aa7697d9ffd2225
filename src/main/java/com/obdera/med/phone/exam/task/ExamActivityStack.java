/*
 * Holds one shared list of open exam screens, reachable under two field names that point at the
 * same list object.
 */
package com.obdera.med.phone.exam.task;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 打开着的做题界面 (做题、答题卡、记录), 一个列表, 两个名字.
 */
public class ExamActivityStack {
	public static final List<Activity> activities = new ArrayList<Activity>();
	public static final List<Activity> activityList = activities;
}
