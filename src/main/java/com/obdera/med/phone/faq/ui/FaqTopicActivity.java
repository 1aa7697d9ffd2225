/*
 * Shows every student's questions on one exam question, identified by the siteCourseID, QNo and
 * QNoName extras. Those extras fill a QuestionParent that is used both for the fetch and when
 * opening the ask screen. The fetch runs in onResume, so coming back from asking reloads the list.
 * Results come back through successCallBack or failCallBack, which are registered on the
 * controller with setListcallback.
 */
package com.obdera.med.phone.faq.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.frame.widget.MyToast;
import com.obdera.med.phone.R;
import com.obdera.med.phone.faq.adapter.FaqFromAdapter;
import com.obdera.med.phone.faq.entity.Question;
import com.obdera.med.phone.faq.entity.QuestionParent;
import com.obdera.med.phone.faq.ui.widget.FaqDataController;
import com.obdera.med.phone.faq.ui.widget.FaqQuestionType;
import com.obdera.med.phone.faq.ui.widget.FaqRequestInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * 一道试题上所有学员的提问和老师的回答(精华标"精", 自己的标"我"), 可对这道题提问.
 * 由做题(type 1)和错题/收藏(type 99)界面打开, 附siteCourseID, QNo, QNoName, QNoPaperName.
 */
public class FaqTopicActivity extends Activity implements View.OnClickListener, FaqRequestInterface<List<Question>> {
	private final List<Question> questions = new ArrayList<Question>();
	/**
	 * Holds only the course id, question number and name taken from the intent; it is never
	 * replaced.
	 */
	private final QuestionParent topic = new QuestionParent();
	private FaqDataController controller;
	private FaqFromAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.faq_topic_activity);
		Intent intent = getIntent();
		topic.setCourseID(intent.getStringExtra("siteCourseID"));
		topic.setqNo(intent.getStringExtra("QNo"));
		topic.setqNoName(intent.getStringExtra("QNoName"));
		String paper = intent.getStringExtra("QNoPaperName");
		TextView name = (TextView) findViewById(R.id.faq_topic_name);
		// The title is "paper: name", e.g. "Unit 2: Q5"; with no paper it is just the name, and a
		// null name becomes an empty string. Html.fromHtml renders any markup in them.
		name.setText(Html.fromHtml((paper == null || paper.length() == 0 ? "" : paper + ": ")
				+ (topic.getqNoName() == null ? "" : topic.getqNoName())));
		adapter = new FaqFromAdapter(this, questions);
		((ListView) findViewById(R.id.faq_topic_list)).setAdapter(adapter);
		findViewById(R.id.faq_topic_back).setOnClickListener(this);
		findViewById(R.id.faq_topic_ask).setOnClickListener(this);
		controller = new FaqDataController(this);
		controller.setListcallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the first, because onCreate does not fetch.
		controller.onLineAllQuestion(this, questions, topic, true);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.faq_topic_back) {
			finish();
		} else if (v.getId() == R.id.faq_topic_ask) {
			Intent intent = new Intent(this, FaqAskPortraitActivity.class);
			intent.putExtra("type", FaqQuestionType.EXAM);
			intent.putExtra("siteCourseID", topic.getCourseID());
			intent.putExtra("QNo", topic.getqNo());
			intent.putExtra("QNoName", topic.getqNoName());
			startActivity(intent);
		}
	}

	@Override
	public void successCallBack(List<Question> list) {
		// Refills the list in place so the adapter built in onCreate sees the new rows.
		questions.clear();
		questions.addAll(list);
		adapter.notifyDataSetChanged();
		findViewById(R.id.faq_topic_empty).setVisibility(questions.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void failCallBack() {
		// On failure the list keeps whatever it showed before.
		MyToast.showAtCenter(this, "获取答疑失败, 请检查网络");
	}
}
