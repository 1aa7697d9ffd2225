/*
 * Shows the summary screen of answered questions for one paper. onCreate reads the module number,
 * paper ids, paper name, total score and question ids from the intent, hands the ids to a
 * QuestionListController, then sets up the title bar. When cmd is 1 a share action and the second
 * back button appear; otherwise only the first back button shows. Each instance is added to
 * ExamActivityStack.activityList and removed again in onDestroy.
 */
package com.obdera.med.phone.exam.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.utils.ViewUtil;
import com.obdera.med.phone.R;
import com.obdera.med.phone.app.ui.ModelApplication;
import com.obdera.med.phone.app.ui.widget.ShareBoardView;
import com.obdera.med.phone.exam.task.ExamActivityStack;
import com.obdera.med.phone.user.view.LoadingLayout;

import java.util.ArrayList;

/**
 * 已做的题 题目列表界面
 */
public class QuestionListActivity extends BaseActivity implements View.OnClickListener {
	private ModelApplication application;

	/** 页面加载 */
	private LoadingLayout loadingLayout;
	/** 题目列表加载器 */
	private QuestionListController questionListLoader;

	/**
	 * 模块
	 */
	private int cmd;

	/**
	 * Stays "" only until onCreate, which overwrites it with the "paperName" extra; that is null
	 * when the extra is absent.
	 */
	private String paperName = "";
	private String totalScore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exam_questionlist_layout);
		application = (ModelApplication) getApplicationContext();
		// 模块
		cmd = getIntent().getIntExtra("cmd", -1);
		int paperId = getIntent().getIntExtra("paperId", -1);
		String paperViewId = getIntent().getStringExtra("paperViewId");
		paperName = getIntent().getStringExtra("paperName");
		totalScore = getIntent().getStringExtra("totalScore");
		ArrayList<String> questionIds = getIntent().getStringArrayListExtra("questionIds");

		// The controller gets every intent value except the name and score, which are kept here
		// only for sharing.
		questionListLoader = new QuestionListController(this, cmd, paperId, paperViewId, questionIds);

		TextView titleText = (TextView)findViewById(R.id.titlebarTextView);
		titleText.setText("做题概况");
		loadingLayout = (LoadingLayout) findViewById(R.id.loading);
		loadingLayout.setVisibility(View.GONE);
		Button backButton = (Button) findViewById(R.id.backButton);
		ViewUtil.expandTouchArea(backButton, 20, 20, 80, 80);
		ImageButton backButton2 = (ImageButton)findViewById(R.id.backButton2);
		backButton.setOnClickListener(this);
		backButton2.setOnClickListener(this);
		
		// cmd 1 swaps in backButton2 and shows actionButton; both back buttons finish the screen,
		// so only their look differs.
		if (cmd == 1) {
			Button actionButton = (Button) findViewById(R.id.actionButton);
			actionButton.setVisibility(View.VISIBLE);
			actionButton.setOnClickListener(this);
			backButton.setVisibility(View.GONE);
			backButton2.setVisibility(View.VISIBLE);
		}else{
			backButton.setVisibility(View.VISIBLE);
			backButton2.setVisibility(View.GONE);
		}
	}

	@Override
	protected void setContentLayout() {
		// All screen setup happens in onCreate; this hook only registers the screen in the shared
		// stack, which onDestroy undoes.
		ExamActivityStack.activityList.add(this);
	}

	@Override
	protected void initOptional() {

	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void initExtra() {

	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void setListeners() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backButton:
		case R.id.backButton2:
			finish();
			break;
		case R.id.actionButton:
			// TextUtils.isEmpty treats null and "" alike, so a missing name or score (for example
			// totalScore null) falls back to the generic share board.
			if(!TextUtils.isEmpty(paperName) && !TextUtils.isEmpty(totalScore)){
				ShareBoardView.show(this, paperName,totalScore);
			}else{
				ShareBoardView.show(this);
			}
		break;
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		ExamActivityStack.activityList.remove(QuestionListActivity.this);
		super.onDestroy();
	}

}
