package com.obdera.med.phone.find;

import android.app.Activity;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.widget.MyToast;
import com.obdera.med.phone.R;
import com.obdera.med.phone.exam.entity.Option;
import com.obdera.med.phone.exam.entity.Question;

/**
 * 摇到的考试题目: 向服务器随机要一道题, 选好后提交, 显示对错和得到的金币.
 */
public class RandomQuestionActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "RandomQuestionActivity";
	/** 多选题, 其余题型只能选一项 */
	private static final int MULTI_CHOICE = 2;
	private TextView contentView, resultView, submitView;
	private ListView optionList;
	private OptionAdapter optionAdapter;
	private SoundPoolPlayer soundPlayer;
	Question question;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.random_question_layout);
		// OptionAdapter fetches option pictures on the main thread, as on the exam screens
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
		contentView = (TextView) findViewById(R.id.content);
		resultView = (TextView) findViewById(R.id.result);
		submitView = (TextView) findViewById(R.id.submit);
		optionList = (ListView) findViewById(R.id.options);
		findViewById(R.id.bar_left).setOnClickListener(this);
		submitView.setOnClickListener(this);
		soundPlayer = new SoundPoolPlayer(this);
		optionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				select(position);
			}
		});
		request(FindActivity.url("RANDOM_QUESTION_INTERFACE"), true);
	}

	@Override
	protected void onDestroy() {
		BaseApplication.getInstance().cancelPendingRequests(TAG);
		soundPlayer.release();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.bar_left) {
			finish();
		} else if (v.getId() == R.id.submit) {
			submit();
		}
	}

	private void request(String url, final boolean loadQuestion) {
		StringRequest request = new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				if (loadQuestion) {
					showQuestion(Parser.parseRandomQuestion(result));
				} else {
					showResult(Parser.parseSaveRandomQuestion(result));
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				MyToast.show(RandomQuestionActivity.this, "网络不给力, 请稍后再试");
				if (!loadQuestion) {
					submitView.setVisibility(View.VISIBLE);
				}
			}
		});
		BaseApplication.getInstance().addToRequestQueue(request, TAG);
	}

	private void showQuestion(Question question) {
		if (question == null || question.getId() == null || question.getOptions() == null) {
			MyToast.show(this, "没有题目信息");
			return;
		}
		this.question = question;
		contentView.setText(Html.fromHtml(question.getContent()));
		optionAdapter = new OptionAdapter(this, question);
		optionList.setAdapter(optionAdapter);
	}

	/** 单选题换选, 多选题每点一次选中或取消 */
	private void select(int position) {
		if (question == null || submitView.getVisibility() != View.VISIBLE) {
			return;
		}
		for (int i = 0; i < question.getOptions().size(); i++) {
			Option option = question.getOptions().get(i);
			if (i == position) {
				option.setStatus(option.getStatus() == 0 ? 1 : 0);
			} else if (question.getQuesTypeID() != MULTI_CHOICE) {
				option.setStatus(0);
			}
		}
		optionAdapter.notifyDataSetChanged();
	}

	/** 选中项的字母按选项顺序连起来, 如"AC" */
	private String answer() {
		StringBuilder answer = new StringBuilder();
		for (Option option : question.getOptions()) {
			if (option.getStatus() != 0) {
				answer.append(option.getValue());
			}
		}
		return answer.toString();
	}

	private void submit() {
		if (question == null) {
			return;
		}
		String answer = answer();
		if (answer.length() == 0) {
			MyToast.show(this, "请答题后再提交");
			return;
		}
		question.setUserAnswer(answer);
		submitView.setVisibility(View.GONE);
		request(FindActivity.url("SAVE_RANDOM_QUESTION_INTERFACE", "questionID", question.getId(), "userAnswer", answer), false);
	}

	private void showResult(SaveRandomQuestionBean bean) {
		if (bean == null || bean.code != 1) {
			MyToast.show(this, bean == null || bean.msg.length() == 0 ? "提交失败, 请重新提交" : bean.msg);
			submitView.setVisibility(View.VISIBLE);
			return;
		}
		boolean right = question.getUserAnswer().equals(question.getAnswer());
		StringBuilder text = new StringBuilder(right ? "回答正确" : "回答错误");
		text.append("\n正确答案: ").append(question.getAnswer());
		if (bean.gold > 0) {
			text.append("\n获得金币").append(bean.gold).append("个");
			soundPlayer.playSound(2);
		}
		text.append("\n解析: ").append(Html.fromHtml(question.getAnalysis()));
		resultView.setText(text);
		resultView.setTextColor(getResources().getColor(right ? R.color.find_right : R.color.find_wrong));
		resultView.setVisibility(View.VISIBLE);
	}
}
