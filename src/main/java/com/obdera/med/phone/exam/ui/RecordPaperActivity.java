package com.obdera.med.phone.exam.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.Volley;
import com.android.volley.toolbox.v;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.config.ConfigManager;
import com.obdera.frame.util.NetUtil;
import com.obdera.frame.util.UrlUtil;
import com.obdera.frame.util.ViewUtil;
import com.obdera.frame.widget.ToastUtil;
import com.obdera.frame.widget.XListView;
import com.obdera.med.phone.R;
import com.obdera.med.phone.app.data.AppUserSession;
import com.obdera.med.phone.exam.adapter.RecordPaperAdapter;
import com.obdera.med.phone.exam.db.ExamRecordDao;
import com.obdera.med.phone.exam.request.ExamParamBuilder;
import com.obdera.med.phone.exam.entity.ExamCenter;
import com.obdera.med.phone.exam.entity.ExamPaper;
import com.obdera.med.phone.exam.task.ExamActivityStack;
import com.obdera.med.phone.exam.task.UserLogTask;
import com.obdera.med.phone.user.view.LoadingLayout;

import java.util.ArrayList;

/**
 * 所有答题记录界面
 */
@SuppressLint("HandlerLeak")
public class RecordPaperActivity extends BaseActivity implements View.OnClickListener {

	/** 当前Activity */
	RecordPaperActivity activity;
	/** 模块 */
	ExamCenter examCenter;

	RecordPaperAdapter adapter;
	ArrayList<ExamPaper> records;
	/** 加载页面 */
	private LoadingLayout loadingLayout;
	boolean hasLoaded;
	boolean isRefreshing;
	/** 页面listview */
	XListView listView;
	/** 网络参数构建者 */
	private ExamParamBuilder requestBuilder;
	/** 试卷ID */
	String paperViewId = "";

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.exam_recordpaper_layout);
		ExamActivityStack.activityList.add(this);
	}
	
	/**
	 * Removes the entry added in setContentLayout before the base class tears the activity down.
	 */
	@Override
	protected void onDestroy() {
		ExamActivityStack.activityList.remove(RecordPaperActivity.this);
		super.onDestroy();
	}

	@Override
	protected void initOptional() {

	}

	@Override
	protected void initData() {
		activity = this;
		Intent intent = activity.getIntent();
		// 获取模块
		examCenter = (ExamCenter) intent.getSerializableExtra("center");
		// 参数构建者
		requestBuilder = new ExamParamBuilder(this);
	}

	@Override
	protected void initViews() {
		loadingLayout = (LoadingLayout) findViewById(R.id.loading);
		TextView titleText = (TextView) activity.findViewById(R.id.titlebarTextView);
		titleText.setText("答题历史记录");
		listView = (XListView) activity.findViewById(R.id.examPaperRecordListView);

		View backButton = activity.findViewById(R.id.leftButton);
		ViewUtil.expandTouchArea(backButton, 20, 20, 80, 80);
		backButton.setOnClickListener(this);
		backButton.setVisibility(View.VISIBLE);

		TextView tv = (TextView) findViewById(R.id.rightButton);
		tv.setVisibility(View.GONE);
	}

	@Override
	protected void initExtra() {
		loadRecords();
	}

	public void showLoading() {
		loadingLayout.setVisibility(View.VISIBLE);
		loadingLayout.startAnimation();
	}

	public void hideLoading() {
		loadingLayout.stopAnimation();
		loadingLayout.setVisibility(View.GONE);
	}

	public void showNoRecordToast() {
		ToastUtil.showToast(activity, "没有做题记录");
	}

	@Override
	protected void setListeners() {
		listView.setOnItemClickListener(new RecordItemClickListener(this));
		listView.setXListViewListener(new RecordRefreshListener(this), 201585);
	}
	
	
	/**
	 * Reloads every time the activity comes back from stopped, so the list picks up records
	 * written while another screen was in front.
	 */
	@Override
	protected void onRestart() {
		loadRecords();
		super.onRestart();
	}

	/**
	 * Local records come first. The server is asked only when the local query returns null or an
	 * empty list. Without a "center" extra, only the no-record toast is shown.
	 */
	private void loadRecords() {
		if (examCenter != null) {
			listView.setPullLoadEnable(true);
			 showLoading();
			ArrayList<ExamPaper> recordsDB = ExamRecordDao.queryRecords(AppUserSession.getUserId());
			// Runs even for a null or empty result, so the adapter is always replaced before the
			// server fallback.
			showRecords(recordsDB);
						
			if (recordsDB != null && !recordsDB.isEmpty()) {
				hideLoading();
			}else{
				loadRecordsFromServer();
			}

		} else {
			showNoRecordToast();
		}
	}

	/**
	 * Does nothing without a network: no toast and no change to the loading view. Results arrive
	 * in RecordsLoadListener or RecordsErrorListener.
	 */
	final void loadRecordsFromServer() {
		if (NetUtil.isNetworkAvailable(context)) {
			listView.setPullLoadEnable(true);
			// The query combines paperViewId with the centre id, so examCenter must be non-null
			// here.
			String recondUrl = UrlUtil.buildUrl(ConfigManager.getInstance().getProperties().getProperty("examapi") + ConfigManager.getInstance().getProperties().getProperty("EXAM_GET_USER_LOG_PAPERSCORE"),
					requestBuilder.buildPaperScoreParams(paperViewId, examCenter.getCenterId()));
			v recondsRequest = new v(recondUrl, new RecordsLoadListener(this), new RecordsErrorListener(this));
			Volley.newRequestQueue(context).a(recondsRequest);
		}
	}

	/**
	 * Builds a fresh adapter on each call instead of updating the previous one.
	 */
	final void showRecords(ArrayList<ExamPaper> records) {
		activity.hideLoading();
		adapter = new RecordPaperAdapter(activity, records, examCenter);
		listView.setAdapter(adapter);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.leftButton:
			activity.finish();
			break;
		// The right button is hidden in initViews. This branch reads examCenter's centre id, so it
		// needs a non-null examCenter.
		case R.id.rightButton:
			if (NetUtil.isNetworkAvailable(activity)) {
				// 加载提示
				 showLoading();
				 UserLogTask task = new UserLogTask(activity, taskHandler);
				 task.execute(AppUserSession.getUserName(), AppUserSession.getUserId(), examCenter.getCenterId());
			} else {
				ToastUtil.showToast(activity, R.string.global_no_internet);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * A field initializer, so it exists before onCreate. It receives the UserLogTask results
	 * started from onClick.
	 */
	Handler taskHandler = new RecordPaperHandler(this);

	/**
	 * The cmd value is passed through unchanged as the "cmd" extra, alongside the centre and the
	 * chosen paper.
	 */
	final void startExam(int cmd, ExamPaper paper) {
		Intent intent = new Intent(activity, ExamActivity.class);
		intent.putExtra("center", examCenter);
		intent.putExtra("paper", paper);
		intent.putExtra("cmd", cmd);
		activity.startActivity(intent);
	}

}
