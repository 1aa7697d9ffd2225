/*
 * Shows the current user's study report for the current subject on three pages switched by tabs.
 * Each of the three observable page models gets an observer that refills its page. The models are
 * then handed to ReportServer, which loads data off the main thread and runs the added commands in
 * order on the main thread. The complex and exam models are added directly as commands, while the
 * listen model is wrapped in a command that calls notifyObservers. Each show method rebuilds its
 * views from its model, so a repeated notification just redraws the page.
 */
package com.obdera.med.phone.report;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obdera.med.phone.R;
import com.obdera.med.phone.app.entity.PageExtra;
import com.obdera.med.phone.report.bean.Chapter;
import com.obdera.med.phone.report.bean.ComplexFragmentBean;
import com.obdera.med.phone.report.bean.CwareStudy;
import com.obdera.med.phone.report.bean.ExamFragmentBean;
import com.obdera.med.phone.report.bean.ListenFragmentBean;
import com.obdera.med.phone.report.bean.PieItem;
import com.obdera.med.phone.report.service.CommandNotify;
import com.obdera.med.phone.report.service.IServer;
import com.obdera.med.phone.report.service.ReportServer;
import com.obdera.med.phone.report.view.PieView;

import java.util.Observable;
import java.util.Observer;

/**
 * 学习报告(成绩分析): 当前科目的综合评分, 听课报告和做题报告三页, 数据由ReportServer在后台取回.
 */
public class BaoGaoActivity extends Activity implements View.OnClickListener {
	/**
	 * TABS and PAGES are parallel: tab i shows page i.
	 */
	private static final int[] TABS = { R.id.report_tab_complex, R.id.report_tab_listen, R.id.report_tab_exam };
	private static final int[] PAGES = { R.id.report_complex, R.id.report_listen, R.id.report_exam };
	private final ComplexFragmentBean complexBean = new ComplexFragmentBean();
	private final ListenFragmentBean listenBean = new ListenFragmentBean();
	private final ExamFragmentBean examBean = new ExamFragmentBean();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_activity);
		findViewById(R.id.back).setOnClickListener(this);
		for (int tab : TABS) {
			findViewById(tab).setOnClickListener(this);
		}
		// The first page is shown before any data arrives.
		select(0);
		complexBean.addObserver(new Observer() {
			@Override
			public void update(Observable observable, Object data) {
				showComplex();
			}
		});
		listenBean.addObserver(new Observer() {
			@Override
			public void update(Observable observable, Object data) {
				showListen();
			}
		});
		examBean.addObserver(new Observer() {
			@Override
			public void update(Observable observable, Object data) {
				showExam();
			}
		});
		// Observers are attached before exeCommand, so they exist when the server's posted
		// commands run.
		IServer server = new ReportServer(this, PageExtra.getUid(), PageExtra.getSubjectid(), complexBean, listenBean, examBean);
		// Commands run in the order added: complex, then listen, then exam.
		server.addCommand(complexBean);
		server.addCommand(new CommandNotify() {
			@Override
			public void execNotify() {
				listenBean.notifyObservers();
			}
		});
		server.addCommand(examBean);
		server.exeCommand();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			finish();
			return;
		}
		for (int i = 0; i < TABS.length; i++) {
			if (v.getId() == TABS[i]) {
				select(i);
			}
		}
	}

	/** 显示第index页, 其页签变蓝 */
	private void select(int index) {
		for (int i = 0; i < TABS.length; i++) {
			findViewById(PAGES[i]).setVisibility(i == index ? View.VISIBLE : View.GONE);
			((TextView) findViewById(TABS[i])).setTextColor(getResources().getColor(
					i == index ? R.color.report_tab_selected : R.color.tab_text));
		}
	}

	private void showComplex() {
		// When complex info is missing or flagged as an error, only the prompt shows a failure
		// message and the rest of the page keeps its layout text.
		if (complexBean.getComplexInfo() == null || complexBean.getComplexInfo().isError()) {
			text(R.id.report_prompt, getString(R.string.report_load_failed));
			return;
		}
		ImageLoader.getInstance().displayImage(complexBean.getImgurl(), (ImageView) findViewById(R.id.report_avatar));
		text(R.id.report_teacher, getString(R.string.report_teacher, complexBean.getTeacherName()));
		text(R.id.report_lecture_prompt, complexBean.getLecturePrompt());
		text(R.id.report_score, getString(R.string.report_score, complexBean.getScore()));
		text(R.id.report_prompt, complexBean.getPrompt());
		// Percentages are rounded to the nearest whole number; for example, 66.5 shows as 67.
		text(R.id.report_course_beat, getString(R.string.report_course_beat, Math.round(complexBean.getCourseBeatPeoplepPercent())));
		text(R.id.report_question_beat, getString(R.string.report_question_beat, Math.round(complexBean.getQuesBeatPeoplepPercent())));
	}

	private void showListen() {
		text(R.id.report_listen_progress, getString(R.string.report_listen_progress,
				Math.round(listenBean.getStudyTimePercent()), Math.round(listenBean.getBeatPeoplepPercent())));
		text(R.id.report_listen_prompt, listenBean.getPrompt());
		text(R.id.report_listen_course_prompt, listenBean.getCoursePrompt());
		text(R.id.report_listen_current_prompt, listenBean.getCurrentPrompt());
		LinearLayout courses = (LinearLayout) findViewById(R.id.report_listen_courses);
		courses.removeAllViews();
		// Each list is cleared and rebuilt, and a null list from the model leaves it empty.
		if (listenBean.getStudies() != null) {
			for (CwareStudy study : listenBean.getStudies()) {
				addRow(courses, getString(R.string.report_share_row, study.getCourseName(), Math.round(study.getPercentage())), null);
			}
		}
		LinearLayout chapters = (LinearLayout) findViewById(R.id.report_listen_chapters);
		chapters.removeAllViews();
		if (listenBean.getChapters() != null) {
			for (Chapter chapter : listenBean.getChapters()) {
				addRow(chapters, getString(R.string.report_chapter_row, chapter.getChapterName(), chapter.getHearCoursTime(),
						chapter.getCoursTime(), chapter.getHearCoursAvgTime()), null);
			}
		}
	}

	private void showExam() {
		text(R.id.report_exam_accuracy, getString(R.string.report_accuracy, Math.round(examBean.getAccuracy()),
				Math.round(examBean.getAvgaccuracy())));
		text(R.id.report_exam_accuracy_prompt, examBean.getAccuracyPrompt());
		text(R.id.report_exam_situation, examBean.getSituation());
		text(R.id.report_exam_proficiency, getString(R.string.report_proficiency, Math.round(examBean.getProficiency())));
		text(R.id.report_exam_proficiency_prompt, examBean.getProficiencyPrompt());
		text(R.id.report_exam_progress, getString(R.string.report_question_progress,
				Math.round(examBean.getDoQuestionPercent()), Math.round(examBean.getBeatPeoplepPercent())));
		text(R.id.report_exam_progress_prompt, examBean.getDoQuestionPercentDesc());
		text(R.id.report_exam_pie_title, getString(R.string.report_chapter_pie, Math.round(examBean.getCurrentpercent())));
		((PieView) findViewById(R.id.report_pie)).setItems(examBean.getChapterPieItems());
		LinearLayout legend = (LinearLayout) findViewById(R.id.report_pie_legend);
		legend.removeAllViews();
		for (PieItem item : examBean.getChapterPieItems()) {
			addRow(legend, getString(R.string.report_share_row, "■ " + item.text, Math.round(item.sweepAngle)), item.color);
		}
		text(R.id.report_exam_question_prompt, examBean.getQuestionPrompt());
		text(R.id.report_exam_time_state, examBean.getTimePercentState());
	}

	private void text(int id, String text) {
		((TextView) findViewById(id)).setText(text);
	}

	/** 列表中加一行文字, color为null时用正文颜色 */
	private void addRow(LinearLayout list, String text, String color) {
		TextView row = new TextView(this);
		row.setText(text);
		// A non-null color must be a format Color.parseColor accepts, such as "#ff8800".
		row.setTextColor(color == null ? getResources().getColor(R.color.report_text) : Color.parseColor(color));
		// Padding values are in pixels: 6 px above and below each row.
		row.setPadding(0, 6, 0, 6);
		list.addView(row);
	}
}
