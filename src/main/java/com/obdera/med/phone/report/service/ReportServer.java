/*
 * Loads the report data on a new background thread, then posts to the main thread to run the added
 * commands in the order they were added. load reads six items from TaskCaches for the given user
 * and course and sets them on the three page models passed in. Complex info is shared by the
 * complex and listen models, and question progress by the complex and exam models. Each exeCommand
 * call starts its own thread and does a fresh load.
 */
package com.obdera.med.phone.report.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obdera.med.phone.report.bean.ComplexFragmentBean;
import com.obdera.med.phone.report.bean.ComplexInfoCell;
import com.obdera.med.phone.report.bean.CourseProgressCell;
import com.obdera.med.phone.report.bean.ExamFragmentBean;
import com.obdera.med.phone.report.bean.ListenFragmentBean;
import com.obdera.med.phone.report.bean.QuestionProgressCell;
import com.obdera.med.phone.report.util.TaskCaches;

import java.util.ArrayList;
import java.util.List;

/**
 * 报告数据的执行者: 在后台线程用TaskCaches取齐六项数据, 装进三个页面模型, 再在主线程通知已添加的命令.
 */
public class ReportServer implements IServer {
	private final List<CommandNotify> commands = new ArrayList<CommandNotify>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Context context;
	private final String uid;
	private final String courseID;
	private final ComplexFragmentBean complexBean;
	private final ListenFragmentBean listenBean;
	private final ExamFragmentBean examBean;

	public ReportServer(Context context, String uid, String courseID, ComplexFragmentBean complexBean,
			ListenFragmentBean listenBean, ExamFragmentBean examBean) {
		// Keeps only the application context, so the background thread does not hold the calling
		// activity.
		this.context = context.getApplicationContext();
		this.uid = uid;
		this.courseID = courseID;
		this.complexBean = complexBean;
		this.listenBean = listenBean;
		this.examBean = examBean;
	}

	@Override
	public void addCommand(CommandNotify notify) {
		commands.add(notify);
	}

	@Override
	public void exeCommand() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				load();
				// The models are filled on the worker thread before this post, so the commands see
				// complete data when they run on the main thread.
				handler.post(new Runnable() {
					@Override
					public void run() {
						for (CommandNotify command : commands) {
							command.execNotify();
						}
					}
				});
			}
		}).start();
	}

	private void load() {
		TaskCaches caches = new TaskCaches(context);
		ComplexInfoCell complex = caches.getComplexScore(uid, courseID);
		CourseProgressCell courseProgress = caches.getCourseProgress(uid, courseID);
		QuestionProgressCell questionProgress = caches.getQuestionProgress(uid, courseID);
		complexBean.setComplexInfo(complex);
		// The beat percentages are copied only when their cells are non-null; otherwise the model
		// keeps its previous values.
		if (courseProgress != null) {
			complexBean.setCourseBeatPeoplepPercent(courseProgress.getBeatPeoplepPercent());
		}
		if (questionProgress != null) {
			complexBean.setQuesBeatPeoplepPercent(questionProgress.getBeatPeoplepPercent());
		}
		listenBean.setComplexInfo(complex);
		listenBean.setCourseProgress(courseProgress);
		listenBean.setCourseTimeAndReview(caches.getCourseAssign(uid, courseID));
		examBean.setQuestionCell(caches.getQuestionReport(uid, courseID));
		examBean.setQuestionProgressCell(questionProgress);
		examBean.setQuestionAssignCell(caches.getQuestionAssign(uid, courseID));
	}
}
