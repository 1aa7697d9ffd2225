/*
 * Lets the user pick knowledge points from the chapters of a self-help practice and starts a
 * practice paper in TaskExamActivity. initData requests the chapter tree over Volley.
 * ChaptersLoadListener parses it through parseChapters into the shared chapters list and message
 * field, and ChapterResponseHandler then either fills the expandable list and reveals the
 * parameter button or shows the retry layout. The parameter button opens
 * ModificationPaperParameterActivity, whose result replaces the question types, count and time
 * used later. The start button joins the chosen point IDs and passes them with those values to
 * TaskExamActivity.
 */
package com.obdera.med.phone.exam.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.extra.BaseConfig;
import com.obdera.frame.log.Logger;
import com.obdera.frame.utils.NetUtil;
import com.obdera.frame.utils.ViewUtil;
import com.obdera.frame.widget.MyToast;
import com.obdera.med.phone.R;
import com.obdera.med.phone.app.entity.PageExtra;
import com.obdera.med.phone.exam.adapter.ChapterPointAdapter;
import com.obdera.med.phone.exam.util.ExamParamBuilder;
import com.obdera.med.phone.exam.entity.ChapterEntity;
import com.obdera.med.phone.exam.entity.KnowledgePointEntity;
import com.obdera.med.phone.user.view.LoadErrLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自助练习界面
 * 
 */
public class SelfHelpPracticeActivity extends BaseActivity {

	static String LOG_TAG = "SelfHelp";
	/** 章节解析结果 */
	Message message;
	/** 页面的listView */
	ExpandableListView expandableListView = null;
	/** 章节列表 */
	List<ChapterEntity> chapters = null;
	// 目录的adapter
	ChapterPointAdapter chapterAdapter;
	/** 选定的点 */
	String selectedPoints = "";
	/** 获取章节试题是否成功 */
	private static final int REQ_CHAPER_SUCC = 1;
	/** 获取章节试题失败 */
	private static final int REQ_CHAPER_FAIL = -8;
	/** 更改参数逻辑请求参数 */
	private static final int MSG_TASK_EXAM_MOD_PARA = 1;

	/** 加载页面 */
	RelativeLayout loadingView;
	/** 主界面内容 */
	RelativeLayout contentLayout;
	/** 加载失败布局 */
	LoadErrLayout errorLayout;
	/** 更改参数 */
	TextView rightButton;
	/** 开始练习 */
	Button startButton;
	/** 练习参数构建者 */
	private ExamParamBuilder practiceRequestBuilder;
	/** 试题类型 */
	private String questionTypes = "1,2,3";
	/** 做题数量 */
	private String questionNum = "30";
	/** 考试时间 */
	private String questionTime = "30";
	/** 章节请求队列 */
	private RequestQueue requestQueue;

	/**
	 * 布局
	 */
	@Override
	protected void setContentLayout() {
		setContentView(R.layout.activity_selfhelp_practice);
	}

	/**
	 * 获取数据
	 */
	@Override
	protected void initData() {
		// The builder has to exist before loadChaptersIfNeeded, because requestChapters uses it
		// for the query string.
		practiceRequestBuilder = new ExamParamBuilder(context);
		loadChaptersIfNeeded();
	}

	/**
	 * 初始化视图
	 */
	@Override
	protected void initViews() {
		TextView leftButton = (TextView) findViewById(R.id.bar_left);
		leftButton.setOnClickListener(this);
		leftButton.setCompoundDrawablePadding(10);
		leftButton.setText("  ");
		ViewUtil.expandTouchArea(leftButton, 100, 100, 100, 100);

		TextView title = (TextView) findViewById(R.id.bar_title);
		title.setText("自助练习");

		rightButton = (TextView) findViewById(R.id.bar_right);
		rightButton.setText("试卷参数");
		// Kept invisible until ChapterResponseHandler gets a successful chapter list, because
		// openParameterEditor reads chapterAdapter, which only exists after that.
		rightButton.setVisibility(View.INVISIBLE);
		rightButton.setOnClickListener(this);
		loadingView = (RelativeLayout) findViewById(R.id.loading);
		contentLayout = (RelativeLayout) findViewById(R.id.rl_data_content);
		errorLayout = (LoadErrLayout) findViewById(R.id.loading_err);
		// Retry calls requestChapters directly, so a new request goes out even when a failed parse
		// left chapters non-null.
		errorLayout.setRetryListener(new LoadErrorRetryListener(this));
		expandableListView = (ExpandableListView) findViewById(R.id.main_expandablelistview);
		// 去掉默认带的箭头
		expandableListView.setGroupIndicator(null);
		// 去掉分割线
		expandableListView.setDivider(null);
		expandableListView.setOnGroupClickListener(new ChapterGroupClickListener(this));
		// 开始出试卷按钮
		startButton = (Button) findViewById(R.id.bt_start_exam);
		startButton.setOnClickListener(this);

	}

	/**
	 * 设置监听器
	 */
	@Override
	protected void setListeners() {
	}

	@Override
	protected void initExtra() {
	}

	/** 练习请求数据的handler */
	Handler chapterHandler = new ChapterResponseHandler(this);
	/** 出题请求数据的handler */
	Handler paperHandler = new PaperResponseHandler(this);

	/**
	 * 加载数据
	 */
	private void loadChaptersIfNeeded() {
		// A non-null list means chapters were already parsed, so no new request is sent.
		if (chapters == null) {
			requestChapters();
		}
	}

	/**
	 * Without a network a toast is shown and a failure is reported to chapterHandler, so the retry
	 * layout is shown. Responses go to ChaptersLoadListener and ChaptersErrorListener.
	 */
	final void requestChapters() {

		if (NetUtil.isNetworkAvailable(context)) {
			// 获取URL
			String params = practiceRequestBuilder.buildSelfHelpParams();
			// The URL is the "examapi" base plus the self-help path from config, with the built
			// parameters as the query string.
			String url = BaseConfig.getInstance().getConfig().getProperty("examapi") + BaseConfig.getInstance().getConfig().getProperty("EXAM_GET_SELF_HELP_PRACTICE") + "?" + params;
			Logger.log(LOG_TAG, "url = " + url);
			// 请求
			StringRequest chaptersRequest = new StringRequest(url, new ChaptersLoadListener(this), new ChaptersErrorListener(this));
			if (requestQueue == null) {
				requestQueue = Volley.newRequestQueue(context);
			}
			requestQueue.add(chaptersRequest);
		} else {
			MyToast.show(this, "请连接网络");
			// The failure still goes through the handler, so the loading view is hidden and the
			// retry text appears just as for a network error.
			chapterHandler.sendEmptyMessage(REQ_CHAPER_FAIL);
		}

	}

	/**
	 * 解析数据
	 * 
	 * @param json
	 */
	final void parseChapters(final JSONObject json) throws JSONException {
		// getJSONArray throws JSONException when "chapterList" is missing; ChaptersLoadListener
		// turns that into a failure.
		JSONArray chapterList = json.getJSONArray("chapterList");
		if (chapterList != null && chapterList.length() > 0) {
			// chapters is assigned before the loop, so if a later getString throws, chapters keeps
			// the chapters parsed so far while message stays at failure.
			chapters = new ArrayList<ChapterEntity>();
			for (int x = 0; x < chapterList.length(); x++) {
				JSONObject chapterJson = chapterList.getJSONObject(x);
				ChapterEntity chapter = new ChapterEntity();
				chapter.setChapterId(chapterJson.getString("chapterID"));
				chapter.setChapterName(chapterJson.getString("chapterName"));
				chapter.setSequence(chapterJson.getString("sequence"));
				// A chapter whose pointList is empty is still added but gets no points set; one
				// chapter with pointList [] still counts as success.
				JSONArray pointList = chapterJson.getJSONArray("pointList");
				int size = pointList.length();
				if (size > 0) {
					ArrayList<KnowledgePointEntity> knowledgePoints = new ArrayList<KnowledgePointEntity>();
					for (int y = 0; y < size; y++) {
						JSONObject pointJson = pointList.getJSONObject(y);
						KnowledgePointEntity point = new KnowledgePointEntity();
						point.setChapterId(pointJson.getString("chapterID"));
						point.setPointId(pointJson.getString("pointID"));
						point.setPointName(pointJson.getString("pointName"));
						point.setSequence(pointJson.getString("sequence"));
						knowledgePoints.add(point);
					}
					chapter.setPoints(knowledgePoints);
				}
				chapters.add(chapter);
			}
			// parseChapters writes its outcome into the message that ChaptersLoadListener
			// obtained, so that field must be set before the call.
			message.what = REQ_CHAPER_SUCC;
		} else {
			// An empty chapterList, as in {"chapterList":[]}, is reported as failure and shows the
			// no-points text.
			message.what = REQ_CHAPER_FAIL;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.bar_left:
			// The screen finishes only while the bar button is actually shown.
			if (view.isShown()) {
				finish();
			}
			break;
		case R.id.bar_right:
			openParameterEditor();
			break;
		case R.id.bt_start_exam:
			startTaskExam();
			break;
		default:
			break;
		}
	}

	private void openParameterEditor() {
		// chapterAdapter is set only after the chapters load, the same moment the bar_right button
		// is revealed.
		List<String> selectedPoints = chapterAdapter.getSelectedPoints();
		StringBuilder sb = new StringBuilder();
		if (selectedPoints.isEmpty()) {
			MyToast.show(this, "请选择知识点");
			return;
		} else {
			Intent intent = new Intent(this, ModificationPaperParameterActivity.class);
			intent.putExtra("questionTypes", questionTypes);
			intent.putExtra("questionTime", questionTime);
			intent.putExtra("questionNum", questionNum);
			// Request code 1 equals MSG_TASK_EXAM_MOD_PARA, which onActivityResult checks.
			startActivityForResult(intent, 1);
		}
	}

	/**
	 * 修改练习参数，页面跳转回来接受返回参数
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 0 with data is taken; the three values then replace the defaults
		// "1,2,3", "30" and "30" and are used by the next startTaskExam.
		if (requestCode == MSG_TASK_EXAM_MOD_PARA && resultCode == 0 && data != null)
		{
			Bundle paperParams = data.getBundleExtra("paperParam");
			questionTypes = paperParams.getString("questionTypes");
			questionTime = paperParams.getString("questionTime");
			questionNum = paperParams.getString("questionNum");
		}
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Clearing both handlers drops queued chapter results so they no longer reach this
		// activity's views; the request queue is stopped as well.
		paperHandler.removeCallbacksAndMessages(null);
		chapterHandler.removeCallbacksAndMessages(null);
		if (requestQueue != null) {
			requestQueue.stop();
		}
	}

	private void startTaskExam() {
		// At least one knowledge point must be chosen before a paper can start.
		if (chapterAdapter.getSelectedPoints().isEmpty()) {
			MyToast.show(this, "请选择知识点");
		} else {
			// 选定的知识点
			List<String> selectedPoints = chapterAdapter.getSelectedPoints();
			StringBuilder sb = new StringBuilder();
			if (!selectedPoints.isEmpty()) {
				// Joins the IDs with commas and no trailing comma: ["12", "15", "20"] becomes
				// "12,15,20".
				for (int i = 0; i < selectedPoints.size(); i++) {
					if (i == (selectedPoints.size() - 1)) {
						sb.append(selectedPoints.get(i));
					} else {
						sb.append(selectedPoints.get(i) + ",");
					}

				}
			}
			// 添加传递参数
			Intent intent = new Intent();
			intent.setClass(this, TaskExamActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("userID", PageExtra.getUid());
			bundle.putString("pointIDs", sb.toString());
			bundle.putString("questionTypes", questionTypes);
			bundle.putString("questionNum", questionNum);
			bundle.putString("questionTime", questionTime);
			// siteCwID is forwarded from this activity's own intent, and is null if it was not
			// given.
			bundle.putString("siteCwID", getIntent().getStringExtra("siteCwID"));
			// putSerializable stores the mode 5 as a boxed Integer.
			bundle.putSerializable("cmd", 5);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	/** 重新取章节 */
	static class LoadErrorRetryListener implements View.OnClickListener {
		private final SelfHelpPracticeActivity activity;

		LoadErrorRetryListener(SelfHelpPracticeActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// The error layout is hidden and the loading view shown before the new request; the
			// handler hides loading again on any result.
			activity.errorLayout.setErrorVisible(false);
			activity.loadingView.setVisibility(View.VISIBLE);
			activity.requestChapters();
		}
	}

	/** 点章节展开或收起 (由列表自己处理) */
	static class ChapterGroupClickListener implements ExpandableListView.OnGroupClickListener {
		ChapterGroupClickListener(SelfHelpPracticeActivity activity) {
		}

		@Override
		public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
			// Returning false leaves expanding and collapsing to the list's default handling.
			return false;
		}
	}

	/** 章节取到: 显示可勾选的知识点和 "试卷参数"; 失败显示重试 */
	static class ChapterResponseHandler extends Handler {
		private final SelfHelpPracticeActivity activity;

		ChapterResponseHandler(SelfHelpPracticeActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// Loading is hidden for both outcomes.
			activity.loadingView.setVisibility(View.GONE);
			if (msg.what == REQ_CHAPER_SUCC) {
				// A fresh adapter is built from the current chapters on each success.
				activity.chapterAdapter = new ChapterPointAdapter(activity, activity.chapters);
				activity.expandableListView.setAdapter(activity.chapterAdapter);
				activity.contentLayout.setVisibility(View.VISIBLE);
				activity.rightButton.setVisibility(View.VISIBLE);
			} else {
				activity.errorLayout.setErrorVisible(true);
				activity.errorLayout.setErrText("暂无可练习的知识点");
			}
		}
	}

	/** 出题失败的提示 (obj) */
	static class PaperResponseHandler extends Handler {
		private final SelfHelpPracticeActivity activity;

		PaperResponseHandler(SelfHelpPracticeActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// String.valueOf turns a null obj into the text "null".
			MyToast.show(activity, String.valueOf(msg.obj));
		}
	}

	static class ChaptersLoadListener implements Response.Listener<String> {
		private final SelfHelpPracticeActivity activity;

		ChaptersLoadListener(SelfHelpPracticeActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onResponse(String response) {
			// The message starts as a failure, so any path that does not reach the success line in
			// parseChapters reports failure.
			activity.message = activity.chapterHandler.obtainMessage(REQ_CHAPER_FAIL);
			try {
				activity.parseChapters(new JSONObject(response));
			} catch (JSONException e) {
				activity.message.what = REQ_CHAPER_FAIL;
			}
			// Sending through the handler moves the UI update to a later main-thread message,
			// which onDestroy can still cancel.
			activity.chapterHandler.sendMessage(activity.message);
		}
	}

	static class ChaptersErrorListener implements Response.ErrorListener {
		private final SelfHelpPracticeActivity activity;

		ChaptersErrorListener(SelfHelpPracticeActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			// Network or HTTP errors show the retry layout.
			activity.chapterHandler.sendEmptyMessage(REQ_CHAPER_FAIL);
		}
	}
}
