/*
 * Self-help practice built on ExamActivity. Before the parent reads its extras, a practice paper
 * and the current course are injected as extras. loadData then asks the server for a paper
 * matching the chosen points, question types and count, and stores it on a worker thread. Only
 * after that does it run the parent's loading and start the time limit on the UI thread. The
 * result card is TaskQuestionListActivity.
 */
package com.obdera.med.phone.exam.ui;

import android.os.Handler;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.extra.BaseConfig;
import com.obdera.frame.utils.StringUtil;
import com.obdera.frame.widget.MyToast;
import com.obdera.med.phone.app.entity.PageExtra;
import com.obdera.med.phone.app.helper.PaperSubmitter;
import com.obdera.med.phone.exam.entity.Center;
import com.obdera.med.phone.exam.entity.Paper;
import com.obdera.med.phone.exam.entity.PaperPart;
import com.obdera.med.phone.exam.service.InsertService;
import com.obdera.med.phone.exam.task.Parser;
import com.obdera.med.phone.exam.util.ExamParamBuilder;

import org.json.JSONObject;

/**
 * 自助练习: 按选定的知识点、题型和题数向服务器要一套卷 (extras pointIDs, questionTypes, questionNum),
 * 存入本地后照做题界面作答; 这套卷由服务器判分 (paperType 1), 成绩显示在 TaskQuestionListActivity.
 * 到了练习时间 (questionTime 分钟) 自动交卷.
 */
public class TaskExamActivity extends ExamActivity {

	@Override
	protected void readIntentExtras() {
		Paper practice = new Paper();
		practice.setPaperName("自助练习");
		// Paper type 1 is set here, before the parent reads the paper extra.
		practice.setPaperType(1);
		Center course = new Center();
		course.setSiteCourseId(PageExtra.getSubjectid());
		course.setCenterName(PageExtra.getSubjectName());
		// Must run before super.readIntentExtras, so the parent finds the paper and center extras
		// already in the intent.
		getIntent().putExtra("paper", practice).putExtra("center", course);
		super.readIntentExtras();
	}

	@Override
	protected void loadData() {
		String url = BaseConfig.getInstance().getConfig().getProperty("examapi")
				+ BaseConfig.getInstance().getConfig().getProperty("EXAM_GET_SELF_HELP_PRACTICE");
		url = StringUtil.getRequestUrl(url, new ExamParamBuilder(this).buildTaskPaperParams(
				getIntent().getStringExtra("pointIDs"), getIntent().getStringExtra("questionTypes"),
				getIntent().getStringExtra("questionNum")));
		BaseApplication.getInstance().addToRequestQueue(new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(final String response) {
				// Parsing and database writes run off the UI thread; the outcome returns through
				// runOnUiThread.
				new Thread() {
					@Override
					public void run() {
						storePaper(response);
					}
				}.start();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				failed();
			}
		}));
	}

	/**
	 * 服务器出的卷: {code, paperID, paperViewID, paperName, partID, partName, questionInfoList,
	 * questionOptionList, paperQuestionList}; 试题和分部存入本地后开始作答.
	 */
	private void storePaper(String response) {
		try {
			JSONObject json = new JSONObject(response);
			// Only when Parser.parseQuestionResult returns true is the part saved, with sequence
			// 1, and the paper id, view id and name taken from the response.
			if (Parser.parseQuestionResult(response)) {
				PaperPart part = new PaperPart();
				part.setPartId(json.getString("partID"));
				part.setPaperId(json.getString("paperID"));
				part.setPartName(json.getString("partName"));
				part.setSequence("1");
				InsertService.updatePaperPart(part);
				paper.setPaperID(json.getInt("paperID"));
				paper.setPaperViewID(json.getString("paperViewID"));
				paper.setPaperName(json.getString("paperName"));
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						titleTextView.setText(paper.getPaperName());
						// Calls ExamActivity.loadData directly now that the paper ids are set.
						// Calling this class's override instead would request a new paper.
						TaskExamActivity.super.loadData();
						startTimeLimit();
					}
				});
				// Success returns here. A false parse result or any exception falls through to
				// failed() on the UI thread.
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				failed();
			}
		});
	}

	/** 练习时间到: 交卷, 一题没做则离开 */
	private void startTimeLimit() {
		int minutes;
		try {
			// questionTime is a number of minutes as a string. A missing or non-numeric value
			// throws NumberFormatException, and the practice stays untimed.
			minutes = Integer.parseInt(getIntent().getStringExtra("questionTime"));
		} catch (NumberFormatException e) {
			return;
		}
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Skips the action if the screen is already closing when the delay ends.
				if (isFinishing()) {
					return;
				}
				MyToast.show(TaskExamActivity.this, "练习时间到");
				if (answeredQuestionIds().isEmpty()) {
					finish();
				} else {
					PaperSubmitter.submit(TaskExamActivity.this, paper.getPaperViewID(), new SubmitPaperCallback(TaskExamActivity.this));
				}
			}
		}, minutes * 60000L);
	}

	private void failed() {
		// Network errors and unusable responses both end here, with the same message.
		MyToast.show(this, "没有符合条件的试题");
		finish();
	}

	@Override
	protected Class<?> resultCard() {
		return TaskQuestionListActivity.class;
	}
}
