/*
 * Shows a paged list of knowledge points for either the wrong-question set or the favorites set,
 * picked by the "type" extra ("0" or "1"). onResume, pull-to-refresh, load-more, the retry view
 * and the title-bar button all go through loadData, which chooses the endpoint by type and queues
 * a Volley StringRequest built from the paging fields. Both response listeners inherit
 * PointsListener, which parses the JSON point list, replaces or appends to dataList depending on
 * loadingMore, and rebuilds the adapter; failures show a retry error instead. The refreshing and
 * loadingMore flags decide whether the full-screen loading layer appears, and stopLoading clears
 * them at the end of every request path. Tapping a point or the lookup-all view opens
 * ErrorOrStoreActivity with cmd values that differ by type.
 */
package com.obdera.med.phone.exam.ui;

import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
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
import com.obdera.frame.widget.MyToast;
import com.obdera.frame.widget.XListView;
import com.obdera.med.phone.R;
import com.obdera.med.phone.app.entity.PageExtra;
import com.obdera.med.phone.exam.adapter.PointListAdapter;
import com.obdera.med.phone.exam.entity.QuestionPoint;
import com.obdera.med.phone.exam.util.ExamParamBuilder;
import com.obdera.med.phone.user.view.LoadErrLayout;
import com.obdera.med.phone.user.view.LoadingLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 习题的两种状态：错题集、收藏集
 */

public class ExamCourseErrorOrStoreActivity extends BaseActivity implements XListView.RefreshListener {
	String siteCourseId;
	private TextView titleView, leftButton, rightButton;
	TextView typeCountView;
	TextView pointCountView;
	private TextView lookupAllView;
	PointListAdapter adapter;
	XListView listView;
	LoadErrLayout errorLayout;
	private LoadingLayout loadingLayout;
	/**
	 * Zero-based page number sent with each request; onResume and onRefresh reset it to 0 and
	 * onLoadMore increments it.
	 */
	private int pageIndex = 0;
	/**
	 * Every path that loads data sets this back to 20, which is also the page size PointsListener
	 * compares against to enable load-more.
	 */
	private int pageSize = 20;
	/**
	 * Set by onRefresh or onLoadMore just before loadData. While either is true the loading layer
	 * stays hidden, and loadingMore also makes PointsListener append instead of replace.
	 * stopLoading clears both.
	 */
	boolean refreshing, loadingMore;
	/**
	 * loadData treats "0" as wrong questions and "1" as favorites. A null or any other value makes
	 * loadData send no request.
	 */
	String type;
	private ExamParamBuilder requestParams;
	private RequestQueue requestQueue;
	List<QuestionPoint> cachedList = new ArrayList<QuestionPoint>();
	/**
	 * Points accumulated across all loaded pages. List positions map to this list offset by one,
	 * so position 1 is dataList.get(0).
	 */
	List<QuestionPoint> dataList = new ArrayList<QuestionPoint>();
	String keyword = "";

	@Override
	protected void setupTitleBar() {
		rightButton.setText("操作");
		// Any type other than "1", including null, gets the wrong-question title.
		if("1".equals(type)){
			titleView.setText("我的收藏题");
		}else{
			titleView.setText("错题集");
		}
		rightButton.setOnClickListener(new RightOperationClickListener(this));
	}

	@Override
	protected void bindViews() {
		listView = (XListView) findViewById(R.id.lv_point_ques);
		// Load-more stays off until a response brings back a full page of 20 points.
		listView.setPullLoadEnable(false);
		typeCountView = (TextView) findViewById(R.id.tv_typeques_count);
		pointCountView = (TextView) findViewById(R.id.tv_point_count);
		lookupAllView = (TextView) findViewById(R.id.tv_lookup_all);
		errorLayout = (LoadErrLayout) findViewById(R.id.load_err);
		loadingLayout = (LoadingLayout) findViewById(R.id.layerProgress);
		leftButton = (TextView) findViewById(R.id.bar_left);
		titleView = (TextView) findViewById(R.id.bar_title);
		rightButton = (TextView) findViewById(R.id.bar_right);
	}

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.exam_course_error_store_activity);
	}

	@Override
	protected void initData() {
		requestParams = new ExamParamBuilder(activity);
		siteCourseId = getIntent().getStringExtra("siteCourseID");
		// type must be set before onResume calls loadData, or nothing loads.
		type = getIntent().getStringExtra("type");
	}

	@Override
	protected void setListeners() {
		listView.setOnItemClickListener(new ErrorListItemClickListener(this));
		lookupAllView.setOnClickListener(new LookupAllClickListener(this));
		// Registers this activity for both onRefresh and onLoadMore under the numeric key given.
		listView.setRefreshListener(ExamCourseErrorOrStoreActivity.this, 1112211);
		errorLayout.setRetryListener(new RetryClickListener(this));
		leftButton.setOnClickListener(new LeftBackClickListener(this));

	}

	/**
	 * position is the raw list position, and the click listener has already checked it is in
	 * 1..dataList.size(). Example: position 3 reads dataList.get(2). For type "0" only cmd 1 is
	 * sent. Otherwise cmd 3 is sent together with type "1".
	 */
	protected void openPointDetail(int position) {
		Intent it = new Intent(activity, ErrorOrStoreActivity.class);
		it.putExtra("siteCourseID", dataList.get(position - 1).getSiteCourseId());
		it.putExtra("pointID", dataList.get(position - 1).getPointId());
		it.putExtra("pointName", dataList.get(position - 1).getPointName());
		if("0".equals(type)){
			it.putExtra("cmd", 1);
		}else{
			it.putExtra("cmd", 3);
			it.putExtra("type", "1");
		}
		// No result handling follows beyond the superclass. The list is reloaded because onResume
		// runs again when this screen returns to the foreground.
		activity.startActivityForResult(it, 147);
	}

	/**
	 * No point or course extras are sent, only cmd and type: 0 and "0" for wrong questions, 2 and
	 * "1" for anything else.
	 */
	protected void startAllQuestions() {
		Intent it = new Intent(activity, ErrorOrStoreActivity.class);
		if ("0".equals(type)) {
			it.putExtra("cmd", 0);
			it.putExtra("type", "0");
		}else{
			it.putExtra("cmd", 2);
			it.putExtra("type", "1");
		}
		
		activity.startActivityForResult(it, 258);
	}

	private void showLoading() {
		loadingLayout.setVisibility(View.VISIBLE);

	}

	final void hideLoading() {
		loadingLayout.setVisibility(View.GONE);
	}

	public void loadData() {
		if (type != null) {
			if("0".equals(type)){
				loadErrorQuestions();
			}else if("1".equals(type)){
				loadFavorites();
			}
		}

	}

	@Override
	protected void onResume() {
		// Paging is reset here, so first display and every return from a detail screen reload the
		// first page.
		pageIndex = 0;
		pageSize = 20;
		loadData();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The queue exists only if a request was made. Stopping it halts dispatch of any queued
		// requests once the activity is gone.
		if (requestQueue != null) {
			requestQueue.stop();
		}
		super.onDestroy();
	}

	/**
	 * The Volley queue is created lazily on the first request and reused after that.
	 */
	private RequestQueue getRequestQueue() {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(activity);
		}
		return requestQueue;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Wraps the text in a font tag for Html.fromHtml. Example: "12" becomes "<font
	 * color=#66cc33>12</font>", which renders 12 in green.
	 */
	private String highlightText(String orgStr) {
		StringBuilder sb = new StringBuilder();
		sb.append("<font color=#66cc33>").append(orgStr).append("</font>");
		return sb.toString();
	}

	private void loadFavorites() {
		if (NetUtil.isNetworkAvailable(activity)) {
			errorLayout.setErrorVisible(false);
			// 如果不是下拉或者上拉显示layoutloading
			if (!loadingMore && !refreshing) {
				showLoading();
			}
			// The URL is the "examapi" base followed by the favorites endpoint property.
			// StringUtil.buildUrl then adds the uid, page index and page size parameters produced
			// by ExamParamBuilder.
			String urlExam = BaseConfig.getInstance().getConfig().getProperty("examapi");
			urlExam += BaseConfig.getInstance().getConfig().getProperty("EXAM_NEW_GET_MY_FAVORITE");

			String url = StringUtil.buildUrl(urlExam, requestParams.getFavoriteParams(PageExtra
					.getUid(),
					pageIndex + "", pageSize + ""));
			// FavoriteResponseListener and FavoriteErrorListener add nothing to PointsListener and
			// PointsErrorListener, so favorites use the same parsing and error handling as wrong
			// questions.
			StringRequest request = new StringRequest(
					url, new FavoriteResponseListener(
							ExamCourseErrorOrStoreActivity.this),
					new FavoriteErrorListener(ExamCourseErrorOrStoreActivity.this));
			getRequestQueue().add(request);
		} else {
			// When offline, no request is made and the error text shows without a retry button.
			// The refreshing and loadingMore flags are cleared.
			errorLayout.setErrorVisible(true);
			errorLayout.setRetryVisible(false);
			errorLayout.setErrText("请检查您的网络是否连接");
			MyToast.show(activity, "请连接网络");
			stopLoading();
		}
	}

	/**
	 * Only fills in the retry text, image and colours. Callers must make the error layout visible
	 * themselves, as PointsErrorListener does.
	 */
	final void showRetryError() {
		errorLayout.setErrText("点击刷新，重新加载");
		errorLayout.setRetryImage(R.drawable.btn_refresh);
		errorLayout.setRetryVisible(true);
		errorLayout.setRetryTextColorSelector(R.color.daytext_refresh_selector);
		errorLayout.setRetryText("刷新");
	}

	/**
	 * Mirrors loadFavorites; only the endpoint property and the ExamParamBuilder method differ.
	 */
	private void loadErrorQuestions() {
		if (NetUtil.isNetworkAvailable(activity)) {
			errorLayout.setErrorVisible(false);
			// 如果不是下拉或者上拉显示layoutloading
			if (!loadingMore && !refreshing) {
				showLoading();
			}
			String urlExam = BaseConfig.getInstance().getConfig().getProperty("examapi");
			urlExam += BaseConfig.getInstance().getConfig().getProperty("EXAM_NEW_GET_MY_ERROR_QUESTIONS");

			String url = StringUtil.buildUrl(urlExam, requestParams.getErrorQuestionParams(PageExtra
					.getUid(),
					pageIndex + "", pageSize + ""));
			StringRequest request = new StringRequest(
					url, new ErrorQuestionsResponseListener(
							ExamCourseErrorOrStoreActivity.this),
					new ErrorQuestionsErrorListener(ExamCourseErrorOrStoreActivity.this));
			getRequestQueue().add(request);
		} else {
			errorLayout.setErrorVisible(true);
			errorLayout.setRetryVisible(false);
			errorLayout.setErrText("请检查您的网络是否连接");
			MyToast.show(activity, "请连接网络");
			stopLoading();
		}
	}

	@Override
	public void onRefresh() {
		// The flag is set before loadData so no loading layer appears and the response replaces
		// the list.
		refreshing = true;
		pageIndex = 0;
		pageSize = 20;
		loadData();

	}

	@Override
	public void onLoadMore() {
		loadingMore = true;
		// Moves to the next page, for example from 0 to 1 after the first load, and the response
		// is appended to dataList.
		pageIndex++;
		pageSize = 20;
		loadData();
	}

	/** "操作": 重新加载 */
	static class RightOperationClickListener implements View.OnClickListener {
		private final ExamCourseErrorOrStoreActivity activity;

		RightOperationClickListener(ExamCourseErrorOrStoreActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Goes through onRefresh, so the button behaves like a pull-to-refresh: page 0, no
			// loading layer, and the list is replaced.
			activity.onRefresh();
		}
	}

	static class ErrorListItemClickListener implements AdapterView.OnItemClickListener {
		private final ExamCourseErrorOrStoreActivity activity;

		ErrorListItemClickListener(ExamCourseErrorOrStoreActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Ignores position 0 and any position past the last point before openPointDetail
			// subtracts one.
			if (position >= 1 && position <= activity.dataList.size()) {
				activity.openPointDetail(position);
			}
		}
	}

	static class LookupAllClickListener implements View.OnClickListener {
		private final ExamCourseErrorOrStoreActivity activity;

		LookupAllClickListener(ExamCourseErrorOrStoreActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.startAllQuestions();
		}
	}

	static class RetryClickListener implements View.OnClickListener {
		private final ExamCourseErrorOrStoreActivity activity;

		RetryClickListener(ExamCourseErrorOrStoreActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Reloads with the current pageIndex. stopLoading has already cleared both flags, so
			// the loading layer shows.
			activity.loadData();
		}
	}

	static class LeftBackClickListener implements View.OnClickListener {
		private final ExamCourseErrorOrStoreActivity activity;

		LeftBackClickListener(ExamCourseErrorOrStoreActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}

	/**
	 * 知识点表: {code, totalNum, pointList:[{siteCourseID, pointID, pointName, quesNum}]}; 第一页替换,
	 * 加载更多时接在后面.
	 */
	static class PointsListener implements Response.Listener<String> {
		private final ExamCourseErrorOrStoreActivity activity;

		PointsListener(ExamCourseErrorOrStoreActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onResponse(String response) {
			try {
				JSONObject json = new JSONObject(response);
				// getJSONArray throws if "pointList" is missing or not an array, which sends the
				// response to the catch branch.
				JSONArray points = json.getJSONArray("pointList");
				List<QuestionPoint> page = new ArrayList<QuestionPoint>();
				for (int i = 0; i < points.length(); i++) {
					JSONObject item = points.getJSONObject(i);
					QuestionPoint point = new QuestionPoint();
					point.setSiteCourseId(item.optString("siteCourseID"));
					point.setPointId(item.optString("pointID"));
					point.setPointName(item.optString("pointName"));
					// optInt yields 0 when "quesNum" is absent or not numeric.
					point.setQuestionCount(item.optInt("quesNum"));
					page.add(point);
				}
				// The first page or a refresh replaces the list; only a load-more keeps the
				// earlier pages.
				if (!activity.loadingMore) {
					activity.dataList.clear();
				}
				activity.dataList.addAll(page);
				activity.adapter = new PointListAdapter(activity, activity.dataList);
				activity.listView.setAdapter(activity.adapter);
				// Example: a page of 20 points enables load-more, while a page of 7 disables it,
				// so the list stops offering more after a short page.
				activity.listView.setPullLoadEnable(page.size() >= 20);
				// totalNum comes from the server, defaulting to "0". The point count is
				// dataList.size() across every loaded page.
				activity.typeCountView.setText(Html.fromHtml("共" + activity.highlightText(json.optString("totalNum", "0")) + "道题"));
				activity.pointCountView.setText(Html.fromHtml(activity.highlightText(String.valueOf(activity.dataList.size())) + "个知识点"));
				activity.hideLoading();
				activity.errorLayout.setErrorVisible(false);
			} catch (Exception e) {
				// A JSON parse failure is wrapped in a VolleyError and handled exactly like a
				// network error.
				new PointsErrorListener(activity).onErrorResponse(new VolleyError(e));
			}
			// Runs after both the success and the parse-failure paths, so the pull and load
			// animations always end.
			activity.stopLoading();
		}
	}

	static class PointsErrorListener implements Response.ErrorListener {
		private final ExamCourseErrorOrStoreActivity activity;

		PointsErrorListener(ExamCourseErrorOrStoreActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			// Leaves dataList and the adapter as they are and shows the error layout with its
			// retry content.
			activity.hideLoading();
			activity.errorLayout.setErrorVisible(true);
			activity.showRetryError();
			activity.stopLoading();
		}
	}

	/**
	 * The four subclasses below add no behavior of their own. They only give each endpoint's
	 * listener its own type name.
	 */
	static class FavoriteResponseListener extends PointsListener {
		FavoriteResponseListener(ExamCourseErrorOrStoreActivity activity) {
			super(activity);
		}
	}

	static class ErrorQuestionsResponseListener extends PointsListener {
		ErrorQuestionsResponseListener(ExamCourseErrorOrStoreActivity activity) {
			super(activity);
		}
	}

	static class FavoriteErrorListener extends PointsErrorListener {
		FavoriteErrorListener(ExamCourseErrorOrStoreActivity activity) {
			super(activity);
		}
	}

	static class ErrorQuestionsErrorListener extends PointsErrorListener {
		ErrorQuestionsErrorListener(ExamCourseErrorOrStoreActivity activity) {
			super(activity);
		}
	}

	/** 结束下拉刷新或加载更多 */
	final void stopLoading() {
		// Every request path ends here. The flags are cleared so the next load shows the loading
		// layer and replaces the list by default.
		refreshing = false;
		loadingMore = false;
		listView.stopRefresh();
		listView.stopLoadMore();
	}
}
