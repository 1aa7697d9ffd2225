/*
 * Answer card for the error and favourite question sets. It loads the cached questions by
 * cacheKey, numbers them from 1 in list order, and shows them in a four-column grid. Before
 * submission the grid marks the done questions; after submission (isFinished) the results are
 * sorted into right, wrong and other. A tap either opens the review screen for that question or
 * returns its id to the caller. While alive, the screen is registered in the shared list of open
 * exam screens.
 */
package com.obdera.med.phone.exam.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.med.phone.R;
import com.obdera.med.phone.exam.adapter.GridViewAdapter;
import com.obdera.med.phone.exam.adapter.ResultGridViewAdapter;
import com.obdera.med.phone.exam.data.QuestionCacheStore;
import com.obdera.med.phone.exam.entity.QuestionArray;
import com.obdera.med.phone.exam.entity.QuestionItem;
import com.obdera.med.phone.exam.entity.QuestionResult;
import com.obdera.med.phone.exam.task.ExamActivityStack;
import com.obdera.med.phone.exam.task.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 错题集、收藏集的答题卡: 题号格 (做过的标出); 交卷后 (isFinished) 标出对错, 点一题回看 (cmd 4 从缓存读题),
 * 否则把选中的题号 ("questionId") 交回做题界面.
 */
public class ErrorOrStoreQuestionListActivity extends Activity implements AdapterView.OnItemClickListener {
	/**
	 * Question ids in display order; a grid position indexes straight into this list.
	 */
	private ArrayList<String> questionIds = new ArrayList<String>();
	private boolean finished;

	@Override
	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exam_questionlist_layout);
		// Paired with the removal in onDestroy, so the shared list holds only screens that have
		// not been destroyed.
		ExamActivityStack.activities.add(this);
		Intent intent = getIntent();
		finished = intent.getBooleanExtra("isFinished", false);
		((TextView) findViewById(R.id.titlebarTextView)).setText(intent.getStringExtra("paperName"));
		findViewById(R.id.loading).setVisibility(View.GONE);
		findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		List<QuestionItem> questions = QuestionCacheStore.getQuestions(this, intent.getStringExtra("cacheKey"));
		HashMap<String, QuestionArray> numbers = new HashMap<String, QuestionArray>();
		for (QuestionItem item : questions) {
			QuestionArray number = new QuestionArray();
			number.setQuestionId(item.getId());
			// The index is taken before the add, so the first question is number 1.
			number.setQuestionIndex(questionIds.size() + 1);
			questionIds.add(item.getId());
			numbers.put(item.getId(), number);
		}
		// A missing extra is treated as no questions done.
		ArrayList<String> done = intent.getStringArrayListExtra("doneQuestionIds");
		if (done == null) {
			done = new ArrayList<String>();
		}
		GridView grid = new MyGridView(this);
		grid.setNumColumns(4);
		grid.setOnItemClickListener(this);
		if (finished) {
			ArrayList<String> right = new ArrayList<String>();
			ArrayList<String> wrong = new ArrayList<String>();
			ArrayList<String> shortAnswers = new ArrayList<String>();
			ArrayList<QuestionResult> results = (ArrayList<QuestionResult>) intent.getSerializableExtra("questionResults");
			// Result 1 counts as right and 0 as wrong; any other value goes to the third list. If
			// the results extra is missing, all three lists stay empty.
			for (QuestionResult result : results == null ? new ArrayList<QuestionResult>() : results) {
				(result.getResult() == 1 ? right : result.getResult() == 0 ? wrong : shortAnswers).add(result.getQuestionID());
			}
			grid.setAdapter(new ResultGridViewAdapter(questionIds, this, right, wrong, shortAnswers, numbers));
		} else {
			grid.setAdapter(new GridViewAdapter(questionIds, this, done, numbers));
		}
		((LinearLayout) findViewById(R.id.questionListLayout)).addView(grid);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (finished) {
			Intent review = new Intent(this, ErrorOrStoreActivity.class);
			// Copies every original extra (cacheKey, results and the rest) so the review screen
			// sees the same data, then overrides cmd with 4 and adds the tapped question id.
			review.putExtras(getIntent());
			review.putExtra("cmd", 4);
			review.putExtra("questionId", questionIds.get(position));
			review.putExtra("partname", getIntent().getStringExtra("paperName"));
			startActivity(review);
		} else {
			// The caller receives the chosen id as the result, and this screen closes.
			setResult(RESULT_OK, new Intent().putExtra("questionId", questionIds.get(position)));
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		ExamActivityStack.activities.remove(this);
		super.onDestroy();
	}
}
