/*
 * Shows one question thread passed in the intent as a list of floors, the student's questions and
 * the teacher's replies. On open, each answered floor is marked read through FaqDataController,
 * and a view-count request is sent for the last floor. The rating bar appears only when some floor
 * has an answer and the thread was not opened from the essence list. The rate button sends the
 * chosen star count for the last answered floor. The adapter's continue-ask action hands the whole
 * thread to FaqAskPortraitActivity.
 */
package com.obdera.med.phone.faq.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.widget.MyToast;
import com.obdera.med.phone.R;
import com.obdera.med.phone.app.entity.PageExtra;
import com.obdera.med.phone.faq.adapter.QuestionAdapter;
import com.obdera.med.phone.faq.entity.Question;
import com.obdera.med.phone.faq.entity.QuestionParent;
import com.obdera.med.phone.faq.task.UploadEvaluationRequest;
import com.obdera.med.phone.faq.ui.widget.FaqDataController;
import com.obdera.med.phone.faq.ui.widget.FaqMainAdapterInterface;
import com.obdera.med.phone.faq.util.FaqApiUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 问题详情: 一个主题的各楼层(提问和老师回答). 打开即标记回答已读并计一次浏览; 可评价老师的回答,
 * 在最后一层继续提问(精华里不能).
 */
public class FaqDetailsActivity extends Activity implements View.OnClickListener {
	/**
	 * Thread from the "question" extra; onCreate dereferences it with no null check, so the caller
	 * must always supply it.
	 */
	private QuestionParent question;
	/**
	 * Floors copied in the order the thread gives them; both the adapter and the rate handler read
	 * this same list.
	 */
	private List<Question> floors = new ArrayList<Question>();
	private RatingBar rating;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.faq_details_activity);
		question = (QuestionParent) getIntent().getSerializableExtra("question");
		boolean isEssence = getIntent().getBooleanExtra("isessence", false);
		// A thread with a null floor list shows an empty list and also skips the view-count
		// request below.
		if (question.getQuestions() != null) {
			floors.addAll(question.getQuestions());
		}
		QuestionAdapter adapter = new QuestionAdapter(this, floors, question.getBoardName(), isEssence);
		adapter.setContinueaskInterface(new FaqMainAdapterInterface() {
			@Override
			public void adapterOperate(View v, int position, int type) {
				FaqAskPortraitActivity.continueAsk(FaqDetailsActivity.this, question);
			}
		});
		((ListView) findViewById(R.id.faq_details_list)).setAdapter(adapter);
		findViewById(R.id.faq_details_back).setOnClickListener(this);
		findViewById(R.id.faq_details_rate).setOnClickListener(this);
		rating = (RatingBar) findViewById(R.id.faq_details_rating);
		FaqDataController controller = new FaqDataController(this);
		for (Question q : floors) {
			// Only floors with hasAnswer == 1 are marked read; the rate bar is made visible once
			// per such floor, which has the same effect as doing it once.
			if (q.getHasAnswer() == 1) {
				controller.updateRead(q);
				if (!isEssence) {
					findViewById(R.id.faq_details_rate_bar).setVisibility(View.VISIBLE);
				}
			}
		}
		// The view count is keyed on the last floor; the response body is ignored and no error
		// listener is given.
		if (!floors.isEmpty()) {
			// 浏览次数
			BaseApplication.getInstance().addToRequestQueue(new StringRequest(
					new FaqApiUtil().FaqDetailApi(PageExtra.getUid(), floors.get(floors.size() - 1)),
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
						}
					}, null));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.faq_details_back:
			finish();
			break;
		case R.id.faq_details_rate:
			Question answered = null;
			// Keeps the last answered floor, e.g. for floors [answered, unanswered follow-up,
			// answered] the third is rated.
			for (Question q : floors) {
				if (q.getHasAnswer() == 1) {
					answered = q;
				}
			}
			// A rating below 1 means no star was picked, so nothing is sent.
			if (answered == null || rating.getRating() < 1) {
				MyToast.showAtCenter(this, "请先选择评价");
				return;
			}
			// The cast truncates the rating, so 3.5 stars would be sent as 3.
			String url = new FaqApiUtil().FaqEvaluateApi(PageExtra.getUid(), answered, (int) rating.getRating());
			BaseApplication.getInstance().addToRequestQueue(new UploadEvaluationRequest(url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							// A null response shows the fallback text; otherwise the server's text
							// is shown as is.
							MyToast.showAtCenter(FaqDetailsActivity.this, response == null ? "评价失败" : response);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							MyToast.showAtCenter(FaqDetailsActivity.this, "评价失败, 请检查网络");
						}
					}));
			break;
		}
	}
}
