/*
 * Lists a user's answered papers for one exam centre and opens the chosen one in ExamActivity.
 * loadRecords first reads the records stored locally for the centre and user, and falls back to a
 * Volley request only when that list is null or empty; pull-to-refresh always asks the server.
 * Server replies are parsed into Paper objects and replace the list adapter. The listeners and the
 * handler are static nested classes holding the activity, and each works through loadRecords,
 * loadRecordsFromServer or showRecords. The activity registers itself in ExamActivityStack and
 * stops its request queue on destroy.
 */
package com.obdera.med.phone.exam.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.extra.BaseConfig;
import com.obdera.frame.utils.NetUtil;
import com.obdera.frame.utils.StringUtil;
import com.obdera.frame.utils.ViewUtil;
import com.obdera.frame.widget.MyToast;
import com.obdera.frame.widget.XListView;
import com.obdera.med.phone.R;
import com.obdera.med.phone.app.entity.PageExtra;
import com.obdera.med.phone.exam.adapter.PaperRecordAdapter;
import com.obdera.med.phone.exam.entity.Center;
import com.obdera.med.phone.exam.entity.Paper;
import com.obdera.med.phone.exam.service.PaperService;
import com.obdera.med.phone.exam.util.ExamParamBuilder;
import com.obdera.med.phone.exam.task.ExamActivityStack;
import com.obdera.med.phone.exam.task.UserLogTask;
import com.obdera.med.phone.user.view.LoadingLayout;

import android.os.Message;
import android.widget.AdapterView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 所有答题记录界面
 */
@SuppressLint("HandlerLeak")
public class RecordPaperActivity extends BaseActivity implements View.OnClickListener {

	/** 当前Activity */
	RecordPaperActivity activity;
	/** 模块 */
	Center examCenter;

	PaperRecordAdapter adapter;
	ArrayList<Paper> records;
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
	/** 网络请求队列 */
	private RequestQueue requestQueue;

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.exam_recordpaper_layout);
		ExamActivityStack.activityList.add(this);
	}
	
	@Override
	protected void onDestroy() {
		ExamActivityStack.activityList.remove(RecordPaperActivity.this);
		if (requestQueue != null) {
			requestQueue.stop();
		}
		super.onDestroy();
	}

	@Override
	protected void initOptional() {

	}

	@Override
	protected void initData() {
		// Without a "center" extra examCenter stays null, and loadRecords then only shows the
		// no-record toast.
		activity = this;
		Intent intent = activity.getIntent();
		// 获取模块
		examCenter = (Center) intent.getSerializableExtra("center");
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
		// The first load happens here; onRestart repeats it, so returning from ExamActivity
		// rereads the list.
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
		MyToast.show(activity, "没有做题记录");
	}

	@Override
	protected void setListeners() {
		listView.setOnItemClickListener(new RecordItemClickListener(this));
		listView.setXListViewListener(new RecordRefreshListener(this), 201585);
	}
	
	
	@Override
	protected void onRestart() {
		loadRecords();
		super.onRestart();
	}

	final void loadRecords() {
		if (examCenter != null) {
			listView.setPullLoadEnable(true);
			 showLoading();
			// Local records come first: a non-empty list is shown and the server is not asked at
			// all.
			ArrayList<Paper> recordsDB = PaperService.getDonepaperView(examCenter.getCenterID(), PageExtra.getUid());
			// showRecords also hides the loading view, so with an empty local list the spinner
			// shows again only if loadRecordsFromServer finds a network.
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
	 * Does nothing without a network or a centre: no toast and no change to the loading view. Results arrive
	 * in RecordsLoadListener or RecordsErrorListener.
	 */
	final void loadRecordsFromServer() {
		if (examCenter != null && NetUtil.isNetworkAvailable(context)) {
			listView.setPullLoadEnable(true);
			showLoading();
			// The URL joins the "examapi" base and the paper-score path from config, then
			// StringUtil.getRequestUrl adds the parameters built from paperViewId and the centre
			// ID.
			String recondUrl = StringUtil.getRequestUrl(BaseConfig.getInstance().getConfig().getProperty("examapi") + BaseConfig.getInstance().getConfig().getProperty("EXAM_GET_USER_LOG_PAPERSCORE"),
					requestBuilder.buildPaperScoreParams(paperViewId, examCenter.getCenterID()));
			StringRequest recondsRequest = new StringRequest(recondUrl, new RecordsLoadListener(this), new RecordsErrorListener(this));
			// The queue is created once, on first use, and reused after that; onDestroy stops it.
			if (requestQueue == null) {
				requestQueue = Volley.newRequestQueue(context);
			}
			requestQueue.add(recondsRequest);
		}
	}

	final void showRecords(ArrayList<Paper> records) {
		// Each call builds a new adapter, so the list is replaced rather than appended, whether
		// the data came from the database or the server.
		activity.hideLoading();
		adapter = new PaperRecordAdapter(activity, records, examCenter);
		listView.setAdapter(adapter);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.leftButton:
			activity.finish();
			break;
		case R.id.rightButton:
			// UserLogTask gets the user name, uid and centre ID, plus taskHandler, whose handler
			// reloads the local records on any message it receives.
			if (NetUtil.isNetworkAvailable(activity)) {
				// 加载提示
				 showLoading();
				 UserLogTask task = new UserLogTask(activity, taskHandler);
				 task.execute(PageExtra.getUserName(), PageExtra.getUid(), examCenter.getCenterID());
			} else {
				MyToast.show(activity, R.string.global_no_internet);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Created together with the activity, so it exists before any click can start UserLogTask.
	 */
	Handler taskHandler = new RecordPaperHandler(this);

	final void startExam(int cmd, Paper paper) {
		// ExamActivity receives the centre, the paper and the mode chosen by
		// RecordItemClickListener.
		Intent intent = new Intent(activity, ExamActivity.class);
		intent.putExtra("center", examCenter);
		intent.putExtra("paper", paper);
		intent.putExtra("cmd", cmd);
		activity.startActivity(intent);
	}

	/** 做完的记录打开成绩解析 (cmd 1), 未完成的接着做 (cmd 0) */
	static class RecordItemClickListener implements AdapterView.OnItemClickListener {
		private final RecordPaperActivity activity;

		RecordItemClickListener(RecordPaperActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Clicks on rows whose item is not a Paper are ignored; for a Paper, an unfinished one
			// opens with cmd 0 and a finished one with cmd 1.
			Object item = parent.getItemAtPosition(position);
			if (item instanceof Paper) {
				Paper paper = (Paper) item;
				activity.startExam(paper.isNotFinished() ? 0 : 1, paper);
			}
		}
	}

	/** 下拉刷新: 向服务器取记录 */
	static class RecordRefreshListener implements XListView.IXListViewListener {
		private final RecordPaperActivity activity;

		RecordRefreshListener(RecordPaperActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onRefresh() {
			// The pull indicator stops at once, not when the response arrives; the loading view
			// shown by loadRecordsFromServer tracks the request instead.
			activity.loadRecordsFromServer();
			activity.listView.stopRefresh();
		}

		@Override
		public void onLoadMore() {
			// No paging is done, so load-more only ends the indicator.
			activity.listView.stopLoadMore();
		}
	}

	/**
	 * 服务器的记录: {code, paperScores:[{paperScoreID, paperID, paperViewID, paperName, score,
	 * createTime}]}.
	 */
	static class RecordsLoadListener implements Response.Listener<String> {
		private final RecordPaperActivity activity;

		RecordsLoadListener(RecordPaperActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onResponse(String response) {
			// optInt yields 0 and optString "" for missing fields, so a record carrying only
			// paperName still appears.
			ArrayList<Paper> records = new ArrayList<Paper>();
			try {
				JSONArray list = new JSONObject(response).getJSONArray("paperScores");
				for (int i = 0; i < list.length(); i++) {
					JSONObject item = list.getJSONObject(i);
					Paper paper = new Paper();
					paper.setPaperScoreId(item.optInt("paperScoreID"));
					paper.setPaperID(item.optInt("paperID"));
					paper.setPaperViewID(item.optString("paperViewID"));
					paper.setPaperName(item.optString("paperName"));
					paper.setTotalScore(item.optString("score"));
					paper.setCreateTime(item.optString("createTime"));
					records.add(paper);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The server list replaces the local one on screen; an empty result, such as
			// {"paperScores":[]}, also brings the no-record toast.
			activity.showRecords(records);
			if (records.isEmpty()) {
				activity.showNoRecordToast();
			}
		}
	}

	static class RecordsErrorListener implements Response.ErrorListener {
		private final RecordPaperActivity activity;

		RecordsErrorListener(RecordPaperActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			// The adapter from the local read stays in place; only the spinner is cleared.
			activity.hideLoading();
			activity.showNoRecordToast();
		}
	}

	/** 同步了线上记录之后重新读本地记录 */
	static class RecordPaperHandler extends Handler {
		private final RecordPaperActivity activity;

		RecordPaperHandler(RecordPaperActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// Any message, whatever its what value, triggers a full reload that starts from the
			// local database.
			activity.hideLoading();
			activity.loadRecords();
		}
	}
}
