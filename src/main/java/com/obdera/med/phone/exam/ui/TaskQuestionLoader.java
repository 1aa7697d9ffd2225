/*
 * Fills the self-practice result screen from the activity's intent extras: score, time used, right
 * and wrong counts, accuracy, and a titled four-column grid that marks questions right or wrong.
 * All the work happens in the constructor, which expects the activity's layout to contain
 * questionListLayout already.
 */
package com.obdera.med.phone.exam.ui;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.med.phone.R;
import com.obdera.med.phone.exam.adapter.ResultGridViewAdapter;
import com.obdera.med.phone.exam.service.ExamService;
import com.obdera.med.phone.exam.task.MyGridView;
import com.obdera.med.phone.exam.task.TimeUtil;

import java.util.ArrayList;

/**
 * 自助练习的成绩: 得分、用时、对错题数和正确率, 以及标出对错的题号格 (来自交卷结果的 extras).
 */
public class TaskQuestionLoader {

	public TaskQuestionLoader(TaskQuestionListActivity activity, int cmd, String partName) {
		Bundle b = activity.getIntent().getExtras();
		ArrayList<String> questionIds = b.getStringArrayList("questionIds");
		ArrayList<String> right = b.getStringArrayList("rightQuestionIds");
		ArrayList<String> wrong = b.getStringArrayList("errorQuestionIds");
		LinearLayout layout = (LinearLayout) activity.findViewById(R.id.questionListLayout);
		// The score view is added first, so the title and the grid appear below it.
		layout.addView(LayoutInflater.from(activity).inflate(R.layout.exam_score_view, null));
		((TextView) activity.findViewById(R.id.scoreTextView)).setText(Html.fromHtml(b.getString("totalScore") + TimeUtil.formatTextStyle("分")));
		((TextView) activity.findViewById(R.id.usedTimeTextView)).setText(Html.fromHtml(TimeUtil.formatSecondToTimeStr(b.getInt("useTime"))));
		((TextView) activity.findViewById(R.id.rightTextView)).setText(Html.fromHtml(right.size() + TimeUtil.formatTextStyle("题")));
		((TextView) activity.findViewById(R.id.wrongTextView)).setText(Html.fromHtml(wrong.size() + TimeUtil.formatTextStyle("题")));
		int judged = right.size() + wrong.size();
		// Accuracy is right divided by right plus wrong, rounded to two decimals. Example: 7 right
		// and 2 wrong gives round(70000 / 9) = 7778, shown as 77.78. With no judged questions it
		// shows 0.
		double rate = judged == 0 ? 0 : Math.round(right.size() * 10000.0 / judged) / 100.0;
		((TextView) activity.findViewById(R.id.rightRateTextView)).setText(Html.fromHtml(rate + TimeUtil.formatTextStyle("%")));
		TextView title = new TextView(activity);
		title.setText(partName + "(" + questionIds.size() + "题)");
		layout.addView(title);
		GridView grid = new MyGridView(activity);
		grid.setNumColumns(4);
		// An empty short-answer list is passed. Question numbers come from the question array
		// stored for paperId.
		grid.setAdapter(new ResultGridViewAdapter(questionIds, activity, right, wrong, new ArrayList<String>(),
				ExamService.getExamQuestionArray(b.getInt("paperId"))));
		layout.addView(grid);
	}
}
