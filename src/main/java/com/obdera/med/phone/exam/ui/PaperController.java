/*
 * Drives the paper list for one exam center: it binds the title bar and list views, then either
 * requests the list from the network or hands the center ID to the activity's handler as message
 * 22, and shows the papers through PaperAdapter. Network requests for the paper list and paper
 * parts carry an MD5 "pkey" built from today's date and a configured key, with a form that depends
 * on BaseApplication.domain. The title-bar popup starts UpdateService to download questions or
 * deletes downloaded questions after confirmation. DownloadReceiver then restyles the download
 * banner and re-reads the list from PaperService as broadcasts arrive. registerDownloadReceiver
 * must be called before unregisterDownloadReceiver.
 */
package com.obdera.med.phone.exam.ui;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.MD5;
import com.obdera.frame.extra.ApiCache;
import com.obdera.frame.extra.BaseConfig;
import com.obdera.frame.utils.NetUtil;
import com.obdera.frame.utils.StringUtil;
import com.obdera.frame.utils.ViewUtil;
import com.obdera.frame.widget.MyToast;
import com.obdera.frame.widget.XListView;
import com.obdera.med.phone.R;
import com.obdera.med.phone.app.entity.PageExtra;
import com.obdera.med.phone.app.ui.widget.ActionPopup;
import com.obdera.med.phone.app.ui.widget.ExitDialog;
import com.obdera.med.phone.exam.adapter.PaperAdapter;
import com.obdera.med.phone.exam.entity.Center;
import com.obdera.med.phone.exam.entity.Paper;
import com.obdera.med.phone.exam.service.InsertService;
import com.obdera.med.phone.exam.service.PaperService;
import com.obdera.med.phone.exam.task.PaperPartRequest;
import com.obdera.med.phone.exam.task.PaperRequest;
import com.obdera.med.phone.exam.task.UpdateService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Runs the paper list screen for the Center passed in the "center" extra. It also reflects
 * download progress from "updatePaper" broadcasts.
 */
public class PaperController implements View.OnClickListener {
	PaperActivity activity;
	public XListView listView;
	/**
	 * Taken from the "center" extra. While it is null, nothing is loaded and DownloadReceiver
	 * ignores every broadcast.
	 */
	Center examCenter;
	private TextView titleView;
	private TextView downloadTextView;
	View downloadLayout;
	private PaperAdapter adapter;

	/**
	 * Receives message 22, with the center ID as its object, whenever the list is not taken from a
	 * successful network request.
	 */
	Handler handler;
	/**
	 * The most recently shown list. The delete action walks it, and refreshItem writes updated
	 * items back into it.
	 */
	ArrayList<Paper> paperList;

	public class DownloadReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The broadcast's integer "centerID" is compared as a string with the current center's
			// ID. Example: 15 matches "15". A missing extra becomes "-2".
			if (examCenter != null) {
				if (examCenter.getCenterID().equals(
						"" + intent.getIntExtra("centerID", -2))) {
					// A missing "cmd" defaults to -1 and therefore takes the last branch. Cases 4
					// and 1 share the finished styling but show different toasts, and both reload
					// the list from PaperService. Case 2 shows the downloading styling with the
					// icon on the right.
					switch (intent.getIntExtra("cmd", -1)) {
					case 4:
						downloadTextView.setText("下载失败");
						downloadTextView.setCompoundDrawablesWithIntrinsicBounds(
								context.getResources()
										.getDrawable(
												R.drawable.exam_icon_downloaded),
								null, null, null);
						downloadTextView.setTextColor(0xff40960d);
						downloadLayout.setBackgroundColor(0xffc7fdcf);
						Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT)
								.show();
						paperList = PaperService
								.getpaperView(examCenter.getCenterID(),
										PageExtra.getUid());
						showPapers(paperList);
						break;
					case 1:
						downloadTextView.setText("下载完成");
						downloadTextView.setCompoundDrawablesWithIntrinsicBounds(
								context.getResources().getDrawable(
										R.drawable.exam_icon_downloaded),
								null, null, null);
						downloadTextView.setTextColor(0xff40960d);
						downloadLayout.setBackgroundColor(0xffc7fdcf);
						Toast.makeText(context,
								R.string.exam_finished_update_question,
								Toast.LENGTH_SHORT).show();
						paperList = PaperService
								.getpaperView(examCenter.getCenterID(),
										PageExtra.getUid());
						showPapers(paperList);
						break;
					case 2:
						downloadTextView.setText("下载中");
						downloadTextView
								.setCompoundDrawablesWithIntrinsicBounds(
										null,
										null,
										context.getResources().getDrawable(
												R.drawable.exam_icon_downloading),
										null);
						downloadTextView.setTextColor(0xff0078c4);
						downloadLayout.setBackgroundColor(0xffdcfbff);
						break;
					case -1:
						// Answers with an "updatingPaper" broadcast carrying cmd 0 before showing
						// its toast.
						broadcastUpdatingState();
						Toast.makeText(context, R.string.exam_cancel_update,
								Toast.LENGTH_SHORT).show();
						break;
					}
				}
			}
		}
	}

	private DownloadReceiver downloadReceiver;
	private IntentFilter filter;

	public PaperController(PaperActivity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
		// examCenter is assigned before initViews because initViews builds the refresh key from
		// it.
		examCenter = (Center) activity.getIntent().getSerializableExtra(
				"center");
		initViews();
		// With no center, the views are bound but the title stays unset and no load starts.
		if (examCenter != null) {
			showCenter(examCenter);
		}
	}

	public void initViews() {
		listView = (XListView) activity.findViewById(R.id.examPaperListView);
		TextView leftButton = (TextView) activity
				.findViewById(R.id.leftButton);
		leftButton.setOnClickListener(this);
		ViewUtil.expandTouchArea(leftButton, 20, 20, 80, 80);
		leftButton.setVisibility(View.VISIBLE);
		TextView rightButton = (TextView) activity
				.findViewById(R.id.rightButton);
		rightButton.setBackgroundColor(Color.TRANSPARENT);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.titlebar_right_button, 0, 0, 0);
		ViewUtil.expandTouchArea(rightButton, 0, 0, 100, 100);
		rightButton.setOnClickListener(this);
		titleView = (TextView) activity
				.findViewById(R.id.titlebarTextView);
		downloadLayout = activity
				.findViewById(R.id.exam_download_layout);
		// The download banner stays hidden until a download starts or showPapers finds one running
		// for this center.
		downloadLayout.setVisibility(View.GONE);
		downloadTextView = (TextView) activity
				.findViewById(R.id.examDownloadTextView);

		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(false);
		// The key is "1109" followed by the center ID, for example "110915" for center "15", or
		// just "1109" when there is no center.
		listView.setRefreshListenerByKeys(new PaperPullRefreshListener(this),
				new String[] { ""
						+ 1109
						+ (examCenter != null ? examCenter.getCenterID()
								: "") });
	}

	public void onPaperListLoaded(String visitid, ArrayList<Paper> ps) {
		showPapers(ps);
	}

	/**
	 * A null or empty list shows a toast and closes the activity. The banner is shown only when
	 * UpdateService.currentCenterId equals this center and the network is up. examCenter must be
	 * non-null by the time this runs.
	 */
	private void showPapers(ArrayList<Paper> ps) {
		paperList = ps;
		if (ps != null && !ps.isEmpty()) {
			activity.hideLoading();
			adapter = new PaperAdapter(activity, ps, examCenter);
			listView.setAdapter(adapter);
			if (examCenter.getCenterID().equals(UpdateService.currentCenterId + "")) {
				if (NetUtil.isNetworkAvailable(activity)) {
					downloadTextView.setText("正在下载试题...");
					downloadLayout.setVisibility(View.VISIBLE);
				} else {
					downloadLayout.setVisibility(View.GONE);
				}
			}
		} else {
			MyToast.show(activity, "暂无试卷");
			activity.finish();
		}
	}

	public void showCenter(Center examCenter) {
		this.examCenter = examCenter;
		titleView.setText(examCenter.getCenterName());
		loadPaperData(examCenter.getCenterID());
	}

	private void loadPaperData(String centerID) {
		// A network fetch is needed when ApiCache reports the cache for this interface and center
		// as due, or when PaperService holds no paper view for this user and center. Otherwise the
		// handler gets message 22.
		if (ApiCache.isUpdateCache(1,
				BaseConfig.getInstance().getConfig().getProperty("EXAM_QZ_PAPER_INTERFACE") + centerID)
				|| !PaperService
						.hasPaperView(centerID,
								PageExtra.getUid())) {
			if (NetUtil.isNetworkAvailable(activity))
				requestPaperList(centerID);
			else {
				// When a fetch is needed but the device is offline, it falls back to message 22
				// and hides the loading layer.
				MyToast.show(activity, R.string.global_no_internet);
				handler.sendMessage(handler.obtainMessage(
						22, centerID));
				activity.hideLoading();
			}

		} else
			handler.sendMessage(handler.obtainMessage(
					22, centerID));
	}

	@SuppressLint("SimpleDateFormat")
	public void requestPaperList(String centerId) {

		// Starts the pull-refresh animation. PaperRequestCallback stops it on failure.
		listView.startRefresh();
		Map<String, String> params = new HashMap<String, String>();
		SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd");
		String currentDate = ft.format(new Date());
		// Outside the two configured domains the key is MD5(centerId + date + PERSONAL_KEY4).
		// Inside them it is MD5(centerId + "1" + date + PERSONAL_KEY3). The same date string is
		// also sent as "time".
		params.put(
				"pkey",
				!"@site-one.example".equals(BaseApplication.domain)
						&& !"@site-two.example".equals(BaseApplication.domain) ? MD5
						.getMD5(centerId
								+ currentDate
								+ BaseConfig.getInstance()
										.getConfig()
										.getProperty("PERSONAL_KEY4"))
						: MD5.getMD5(centerId
								+ "1"
								+ currentDate
								+ BaseConfig
										.getInstance()
										.getConfig()
										.getProperty(
												"PERSONAL_KEY3")));
		params.put("time", currentDate);
		params.put("centerID", centerId);
		params.put("platformSource", "1");
		// A random long is added to each request's parameters.
		params.put("random", String.valueOf(new Random().nextLong()));

		String urlExam = BaseConfig.getInstance().getConfig().getProperty("examapi")
				+ BaseConfig.getInstance().getConfig()
						.getProperty("EXAM_QZ_PAPER_INTERFACE");
		String url = StringUtil.getRequestUrl(urlExam, params);

		PaperRequest paperRequestTask = new PaperRequest(
				centerId, handler, activity, url,
				new PaperRequestCallback(this));

		BaseApplication.getInstance().addToRequestQueue(
				paperRequestTask);
		// Paper parts are requested right after the list, independently of the list request's
		// outcome.
		requestPaperParts(centerId);
	}

	@SuppressLint("SimpleDateFormat")
	private void requestPaperParts(String centerId) {
		if (NetUtil.isNetworkAvailable(activity)) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("centerID", centerId);
			SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd");
			String currentDate = ft.format(new Date());
			params.put(
					"pkey",
					!"@site-one.example".equals(BaseApplication.domain)
							&& !"@site-two.example".equals(BaseApplication.domain) ? MD5
							.getMD5(currentDate
									+ BaseConfig
											.getInstance()
											.getConfig()
											.getProperty(
													"PERSONAL_KEY4"))
							: MD5.getMD5(centerId
									+ currentDate
									+ BaseConfig
											.getInstance()
											.getConfig()
											.getProperty(
													"PERSONAL_KEY3")));
			params.put("time", currentDate);
			params.put("platformSource", "1");
			params.put("random", String.valueOf(new Random().nextLong()));

			String urlExam = BaseConfig.getInstance().getConfig()
					.getProperty("examapi")
					+ BaseConfig.getInstance().getConfig()
							.getProperty("EXAM_QZ_PAPERPART_INTERFACE");
			String url = StringUtil.getRequestUrl(urlExam, params);

			PaperPartRequest paperRequestTask = new PaperPartRequest(
					handler, activity, url,
					new PaperPartRequestCallback(this));

			BaseApplication.getInstance().addToRequestQueue(
					paperRequestTask);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rightButton:
			// A new popup is built for each tap, and its actions go to PopupMenuClickListener.
			ActionPopup actionPopup = new ActionPopup(activity);
			actionPopup.setOnActionListener(new PopupMenuClickListener(this, actionPopup));
			actionPopup.show(v);
			break;
		case R.id.leftButton:
			activity.finish();
			break;
		}
	}

	@SuppressLint("ShowToast")
	final void showDeleteDialog() {
		ExitDialog dialog = new ExitDialog(
				activity);
		dialog.show();
		ExitDialog.ExitView vh = dialog.getExitView();
		vh.title.setText("确定要删除？");
		vh.ok.setText("确定");
		vh.cancel.setText("取消");

		// The confirm button's work is done by DeleteConfirmListener, which also dismisses the
		// dialog.
		dialog.exit(new DeleteConfirmListener(this, dialog));
	}

	/**
	 * Checks at most 30 running services and compares their class names exactly. The result is
	 * true if any entry matches.
	 */
	final boolean isServiceRunning(String name) {
		ActivityManager am = (ActivityManager) activity
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList = am
				.getRunningServices(30);
		boolean isRunning = false;
		for (int i = 0; i < serviceList.size(); i++) {
			if (name.equals(serviceList.get(i).service.getClassName()))
				isRunning = true;
		}
		return isRunning;
	}

	final void startDownload() {
		Intent it = new Intent(activity, UpdateService.class);
		it.putExtra("updateExam", true);
		// The center ID is sent as an Integer, so a non-numeric ID makes Integer.valueOf throw.
		it.putExtra("centerID", Integer.valueOf(examCenter.getCenterID()));
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startService(it);
		// The banner switches to the downloading styling at once, the same styling
		// DownloadReceiver applies for cmd 2.
		downloadLayout.setVisibility(View.VISIBLE);
		downloadTextView.setText("下载中");
		downloadTextView
				.setCompoundDrawablesWithIntrinsicBounds(
						null,
						null,
						activity.getResources().getDrawable(
								R.drawable.exam_icon_downloading),
						null);
		downloadTextView.setTextColor(0xff0078c4);
		downloadLayout.setBackgroundColor(0xffdcfbff);
	}

	private void broadcastUpdatingState() {
		Intent intent = new Intent();
		intent.putExtra("cmd", 0);
		intent.setAction("updatingPaper");
		activity.sendBroadcast(intent);
	}

	public void registerDownloadReceiver() {
		// Each call creates a new receiver. Unregistering removes only the most recently
		// registered one.
		downloadReceiver = new DownloadReceiver();
		filter = new IntentFilter();
		filter.addAction("updatePaper");
		activity.registerReceiver(downloadReceiver, filter);
	}

	public void unregisterDownloadReceiver() {
		activity.unregisterReceiver(downloadReceiver);
	}

	/**
	 * Recomputes counts for one paper from PaperService. Example: 50 questions with 12 done gives
	 * 38 undone. The item is then written back at the same index of paperList.
	 */
	public void refreshItem(int index) {
		Paper item = (Paper) adapter.getItem(index);
		item.setUndoNum(item.getQuesNum()
				- PaperService.getDoneQuesNum(
						PageExtra.getUid(), item.getPaperViewID()));
		item.setErrorNum(PaperService.getMistakeQuesNum(
				PageExtra.getUid(), item.getPaperViewID()));
		item.setFavoriteNum(PaperService.getFavoriteQuesNum(
				PageExtra.getUid(), item.getPaperViewID()));
		adapter.notifyDataSetChanged();
		paperList.remove(index);
		paperList.add(index, item);
	}

	/** 下拉刷新: 重新从网络取试卷 */
	static class PaperPullRefreshListener implements XListView.RefreshListener {
		private final PaperController controller;

		PaperPullRefreshListener(PaperController controller) {
			this.controller = controller;
		}

		@Override
		public void onRefresh() {
			// Without a center or a network connection, the refresh animation is stopped right
			// away and nothing is requested.
			if (controller.examCenter != null && NetUtil.isNetworkAvailable(controller.activity)) {
				controller.requestPaperList(controller.examCenter.getCenterID());
			} else {
				controller.listView.stopRefresh();
			}
		}

		@Override
		public void onLoadMore() {
		}
	}

	/** 试卷列表请求失败: 改显示本地试卷 */
	static class PaperRequestCallback implements Response.ErrorListener {
		private final PaperController controller;

		PaperRequestCallback(PaperController controller) {
			this.controller = controller;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			// Also needs examCenter to be non-null, because its ID is sent with message 22.
			controller.listView.stopRefresh();
			MyToast.show(controller.activity, "获取试卷失败");
			controller.handler.sendMessage(controller.handler.obtainMessage(22, controller.examCenter.getCenterID()));
		}
	}

	/** 试卷分部请求失败: 分部在下次刷新时再取 */
	static class PaperPartRequestCallback implements Response.ErrorListener {
		private final PaperController controller;

		PaperPartRequestCallback(PaperController controller) {
			this.controller = controller;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			// Only logs the error. No toast, retry or handler message follows.
			error.printStackTrace();
		}
	}

	/** 标题栏菜单: 下载全部 (下载中时不重复开始) 或删除 */
	static class PopupMenuClickListener implements ActionPopup.OnActionListener {
		private final PaperController controller;

		PopupMenuClickListener(PaperController controller, ActionPopup popup) {
			this.controller = controller;
		}

		@Override
		public void onAction(int action) {
			if (action == ActionPopup.ACTION_DOWNLOAD) {
				if (!NetUtil.isNetworkAvailable(controller.activity)) {
					MyToast.show(controller.activity, R.string.global_no_internet);
				} else if (!controller.isServiceRunning(UpdateService.class.getName())) {
					controller.startDownload();
				}
			} else if (action == ActionPopup.ACTION_DELETE) {
				controller.showDeleteDialog();
			}
		}
	}

	/** 删除本题库已下载的试题, 试卷列表留下, 做题时再联网获取 */
	static class DeleteConfirmListener implements View.OnClickListener {
		private final PaperController controller;
		private final ExitDialog dialog;

		DeleteConfirmListener(PaperController controller, ExitDialog dialog) {
			this.controller = controller;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			// Only downloaded questions are deleted, per paper ID in paperList. The list itself is
			// not reloaded, and the download banner is hidden.
			dialog.dismiss();
			for (Paper paper : controller.paperList) {
				InsertService.deletePaperQuestion("" + paper.getPaperID());
			}
			controller.downloadLayout.setVisibility(View.GONE);
			MyToast.show(controller.activity, "已删除");
		}
	}
}
