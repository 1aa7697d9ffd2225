/*
 * Shows the answered-question summary for a task practice part. initData reads "cmd" and
 * "partname" from the extras and hands them to a new TaskQuestionLoader, and initViews sets the
 * title and shows the share button. The back button finishes the screen and the action button
 * opens the generic share board. The screen is added to ExamActivityStack.activityList in
 * setContentLayout and removed in onDestroy.
 */
package com.obdera.med.phone.exam.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.utils.ViewUtil;
import com.obdera.med.phone.R;
import com.obdera.med.phone.app.ui.widget.ShareBoardView;
import com.obdera.med.phone.exam.task.ExamActivityStack;
import com.obdera.med.phone.user.view.LoadingLayout;

/**
 * 已做的题 题目列表界面
 */
public class TaskQuestionListActivity extends BaseActivity implements View.OnClickListener {


	/** 页面加载 */
	private LoadingLayout loadingLayout;


	/**
	 * 模块
	 */
	private int cmd;

	private String partName = "";

	private TextView titleText;
	private Button actionButton;
	private Button backButton;
	

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.exam_questionlist_layout);	
		ExamActivityStack.activityList.add(this);
	}

	@Override
	protected void initOptional() {

	}

	@Override
	protected void initData() {
		Bundle extras = getIntent().getExtras();
		// cmd defaults to -1 when the extra is absent.
		cmd = extras.getInt("cmd",-1);
		partName = extras.getString("partname");
		// The loader is not kept in a field; only its constructor runs here.
		new TaskQuestionLoader(this,cmd,partName);
	}

	@Override
	protected void initViews() {
		titleText = (TextView) findViewById(R.id.titlebarTextView);
		loadingLayout = (LoadingLayout) findViewById(R.id.loading);
		backButton = (Button) findViewById(R.id.backButton);
		actionButton = (Button) findViewById(R.id.actionButton);
		
		titleText.setText("做题概况");
		loadingLayout.setVisibility(View.GONE);
		ViewUtil.expandTouchArea(backButton, 80, 80, 80, 80);		
		// Unlike QuestionListActivity, the share button shows for every cmd value.
		actionButton.setVisibility(View.VISIBLE);
		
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
		backButton.setOnClickListener(this);
		actionButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backButton:
			finish();
			break;
		case R.id.actionButton:
			ShareBoardView.show(this);
		break;
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		ExamActivityStack.activityList.remove(TaskQuestionListActivity.this);
		super.onDestroy();
	}

}
