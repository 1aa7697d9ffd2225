/*
 * Runs the home tab: a banner over a five-entry menu, a login button shown only while logged out,
 * a study button and a check-in button. Each onResume asks the course API for the user's study
 * history. NextBeginTimeListener merges the returned rows into the local History table. Both it
 * and NextBeginTimeErrorListener then post LAST_STUDY to HomeHandler, which sets courseInfo and
 * the study button label from the newest local record. Pressing "继续学习" loads the video list for
 * courseInfo through GenericModelImpl, and VideoQueryListener hands it to checkAndPlay, which
 * checks downloads, the Wi-Fi setting and purchase before opening PlayController.
 */
package com.obdera.med.phone.app.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.MD5;
import com.obdera.frame.db.DatabaseUtil;
import com.obdera.frame.extra.BaseConfig;
import com.obdera.frame.extra.DialogHelper;
import com.obdera.frame.log.Logger;
import com.obdera.frame.model.Arg;
import com.obdera.frame.model.QueryObserver;
import com.obdera.frame.utils.DateUtil;
import com.obdera.frame.utils.NetUtil;
import com.obdera.frame.utils.PhoneUtil;
import com.obdera.frame.utils.StringUtil;
import com.obdera.frame.utils.ViewUtil;
import com.obdera.frame.widget.MyToast;
import com.obdera.med.phone.R;
import com.obdera.med.phone.app.adapter.HomeListAdapter;
import com.obdera.med.phone.app.config.Preference;
import com.obdera.med.phone.app.entity.HomeInfo;
import com.obdera.med.phone.app.entity.PageExtra;
import com.obdera.med.phone.app.model.GenericModelImpl;
import com.obdera.med.phone.app.model.QueryType;
import com.obdera.med.phone.app.parser.VideoListQuery.VideoList;
import com.obdera.med.phone.app.service.CourseUserCourseService;
import com.obdera.med.phone.app.ui.widget.ExitDialog;
import com.obdera.med.phone.app.ui.widget.holder.BannerHolder;
import com.obdera.med.phone.course.entity.History;
import com.obdera.med.phone.course.entity.Video;
import com.obdera.med.phone.course.history.HistoryRecord;
import com.obdera.med.phone.course.history.UploadHistoryService;
import com.obdera.med.phone.course.service.CourseDownloadService;
import com.obdera.med.phone.course.service.VideoService;
import com.obdera.med.phone.faq.ui.EssenceActivity;
import com.obdera.med.phone.player.PlayController;
import com.obdera.med.phone.shopping.ui.MajorAreaListActivity;
import com.obdera.med.phone.user.ui.InfoActivity;
import com.obdera.med.phone.user.ui.NearbyUserActivity;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class HomeActivity extends BaseActivity implements View.OnClickListener {
	private TextView titleView, leftButton, rightButton;
	private RelativeLayout pageLayout;
	private LinearLayout pageLeftButton, pageRightButton;
	private ListView menuListView;
	private HomeListAdapter menuAdapter;
	private ArrayList<HomeInfo> menuItems = new ArrayList<>();
	/**
	 * Last local study record. HomeHandler sets it together with the label, so it is non-null only
	 * while the left button reads "继续学习", and onClick plays from it.
	 */
	History courseInfo;
	TextView pageLeftTextView;
	/**
	 * Set by showDiscount, so onResume opens the discount screen at most once for this activity
	 * instance.
	 */
	public boolean discountShown = false;
	/**
	 * Receives LAST_STUDY from both request listeners. release clears its queue so that no label
	 * update runs after the screen is released.
	 */
	Handler handler = new HomeHandler(this);
	Intent intentHolder;

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.home_layout);

	}

	/**
	 * Builds the menu from two parallel arrays, so title i always pairs with icon i. The order
	 * must also match HomeItemClickListener.TARGETS; for example, position 3, "试听课程", opens
	 * MajorActivity.
	 */
	@Override
	protected void initData() {
		int i = 0;
		String[] homeMenuTitle = new String[]{"考试资讯", "答疑精华", "附近的同学", "试听课程", "选课中心"};
		int[] homeMenuImage = new int[]{R.drawable.home_icon_examandconsult,
				R.drawable.home_icon_answerandquestions, R.drawable.home_icon_location,
				R.drawable.home_icon_audition, R.drawable.home_icon_shoppingtrolley};
		for (i = 0; i < homeMenuTitle.length; i++) {
			HomeInfo menuItem = new HomeInfo(homeMenuTitle[i], homeMenuImage[i]);
			menuItems.add(menuItem);
		}
	}

	@Override
	protected void findViews() {
		titleView = (TextView) findViewById(R.id.bar_title);
		titleView.setText(R.string.site_name);
		leftButton = (TextView) findViewById(R.id.bar_left);
		leftButton.setVisibility(View.INVISIBLE);
		rightButton = (TextView) findViewById(R.id.bar_right);
		rightButton.setText("登录");
		// 设置登陆按钮的可点击区域
		ViewUtil.expandTouchArea(rightButton, 80, 80, 80, 80);
		menuListView = (ListView) findViewById(R.id.mainListView);

		pageLayout = (RelativeLayout) findViewById(R.id.pageLayout);
		pageLeftButton = (LinearLayout) findViewById(R.id.pageLeftButton);
		pageRightButton = (LinearLayout) findViewById(R.id.pageRightButton);
		pageLeftTextView = (TextView) findViewById(R.id.pageLeftTextView);

	}

	@Override
	protected void setListeners() {
		rightButton.setOnClickListener(this);
		pageLeftButton.setOnClickListener(this);
		pageRightButton.setOnClickListener(this);
		menuListView.setOnItemClickListener(new HomeItemClickListener(this));

	}

	/**
	 * Adds the banner view into pageLayout and binds the adapter to menuItems, so it needs the
	 * views from findViews and the items filled by initData.
	 */
	@Override
	protected void initViews() {
		BannerHolder pageheader = new BannerHolder(activity);
		View view = pageheader.getView();
		pageLayout.addView(view);

		menuAdapter = new HomeListAdapter(activity, menuItems);
		menuListView.setAdapter(menuAdapter);

	}

	/**
	 * Cancels the Volley requests queued under this screen's tag, so their listeners do not fire
	 * afterwards.
	 */
	@Override
	protected void release() {
		BaseApplication.getInstance().cancelPendingRequests(tag);
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * The discount screen opens only when the user is logged in, it has not been shown yet, the
	 * showDiscount config property is "1" (an absent property counts as "0") and a network is
	 * available. The study history is requested on every resume with an empty subject id, so the
	 * study button can change whenever the user comes back to this tab.
	 */
	@Override
	protected void onResume() {

		if (PageExtra.isLogin()) {
			rightButton.setVisibility(View.GONE);

			// 登陆后是否显示优惠活动通知
			if (!discountShown) {
				String isShowDiscount = BaseConfig.getInstance().getProperty("showDiscount", "0");
				if (isShowDiscount.equals("1")) {
					if (NetUtil.isNetworkAvailable(activity)) {
						showDiscount();// 显示优惠活动通知
					}
				}
			}
		} else {
			rightButton.setVisibility(View.VISIBLE);
		}
		// Check for Next Begin time
		loadNextBeginTime("");
		super.onResume();
	}

	// ---主页面点击事件-------
	@Override
	public void onClick(View v) {
		// Clicks from views that are not currently shown are ignored.
		if (v.isShown()) {
			switch (v.getId()) {
				case R.id.bar_right:
					intentHolder = new Intent(activity, LoginActivity.class);
					startActivity(intentHolder);
					break;
				case R.id.pageLeftButton:
					MobclickAgent.onEvent(this, "tabindexContinueStudy");

					// The action follows the button's label. "继续学习" with a record shows a loading
					// dialog and queries the video list for courseInfo, which VideoQueryListener
					// answers. "开始学习" switches the parent TabMainActivity to tab 1, so this screen
					// must be hosted in that activity.
					if ("继续学习".equals(pageLeftTextView.getText().toString()) && courseInfo != null) {
						DialogHelper.showLoading(activity, "正在启动播放器..");
						GenericModelImpl<VideoList> vts = new GenericModelImpl<>(QueryType.Query_Video);
						vts.registerDataSetObserver(new VideoQueryListener(this, vts));
						vts.setArg(new Arg.Builder().object(courseInfo).builderArg());
						vts.start();
					} else if ("开始学习".equals(pageLeftTextView.getText().toString())) {
						((TabMainActivity) activity.getParent()).setCurrentTab(1);
					}
					break;
				case R.id.pageRightButton:
					MobclickAgent.onEvent(this, "tabindexCheckin");

					// Logged-out users get a prompt dialog whose confirm button, relabelled "登录",
					// is handled by LoginPromptListener; logged-in users go straight to
					// SignInActivity.
					if (!PageExtra.isLogin()) {
						ExitDialog cdg = new ExitDialog(activity);
						cdg.show();
						ExitDialog.ExitView cdgViews = cdg.getExitView();
						cdgViews.title.setText("请先登录");
						cdgViews.ok.setText("登录");
						cdg.exit(new LoginPromptListener(this, cdg));
					} else {

						intentHolder = new Intent(activity, SignInActivity.class);
						startActivity(intentHolder);
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * 点击跳转播放
	 */
	private void checkAndPlay(VideoList videoPlayInfo) {
		// A null or empty video list ends here with nothing shown; the loading dialog has already
		// been closed by the caller.
		if (videoPlayInfo == null || videoPlayInfo.videos == null || videoPlayInfo.videos.isEmpty()) {
			return;
		}
		String videoId = courseInfo.getVideoid() + "";
		int ret = CourseDownloadService.selectCompleteDownloadMediaType(courseInfo.getCwareid() + "", videoId);
		// Any result other than -1 from the download lookup starts playback with no network check.
		// Otherwise, when the play-check preference is on and Wi-Fi is not detected, only a toast
		// is shown. In every other case playback starts.
		if (ret != -1) {
			startPlayer(videoPlayInfo);
		} else if (Preference.getInstance_2().readPlayCheck() && !NetUtil.detectWifi(activity)) {
			MyToast.show(activity, R.string.global_please_use_wifi);
		} else {
			startPlayer(videoPlayInfo);
		}

	}

	/**
	 * 开始播放器
	 */
	private void startPlayer(VideoList videoPlayInfo) {

		// Picks the video at videoPlayInfo.position. An out-of-range index is caught and leaves
		// video null, so nothing happens.
		Video video = null;
		try {
			video = videoPlayInfo.videos.get(videoPlayInfo.position);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (video != null) {
			// Plays when the video's demotype is "1" or the user has bought courseInfo's subject;
			// otherwise only the not-bought toast appears.
			if ("1".equals(video.getDemotype()) || CourseUserCourseService.hasBuyThisCourse(courseInfo.getSubjectID(), PageExtra.getUid())) {
				Intent it = new Intent(activity, PlayController.class);
				Bundle bundle = new Bundle();
				bundle.putInt("index", videoPlayInfo.position);
				bundle.putString("cwID", courseInfo.getCwID());
				bundle.putString("cwareID", courseInfo.getCwareid() + "");
				bundle.putString("cName", courseInfo.getCwareName());
				bundle.putString("cwareUrl", courseInfo.getCwareUrl());
				bundle.putString("subjectID", courseInfo.getSubjectID());
				// The list is put into the bundle by cast, so its runtime type must implement
				// Serializable.
				bundle.putSerializable("videos", (Serializable) videoPlayInfo.videos);
				it.putExtras(bundle);
				activity.startActivity(it);
			} else {
				// 提示请先购买课程
				MyToast.show(activity, R.string.course_not_buy_course);
			}
		}
	}

	/**
	 * Back returns false without reaching super, so this screen never finishes on Back by itself.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}

		return super.onKeyDown(keyCode, event);

	}

	// 优惠活动通知
	public void showDiscount() {
		// Marks the notice as shown right after starting it, so later resumes skip it.
		startActivity(new Intent(this, DiscountActivity.class));
		discountShown = true;
	}

	/**
	 * Get next begin time from server
	 */
	// 获取课程最新开始时间
	public void loadNextBeginTime(String eduSubjectID) {
		// Signs the request. pkey is the MD5 of uid + eduSubjectID + "1" + current time + app
		// version + the PERSONAL_KEY3 config property, and the same time, platform "1" and version
		// are also sent as plain parameters. With the "" passed from onResume, the digest input is
		// just uid, "1", time, version and the key joined together. The request carries this
		// screen's tag so that release can cancel it.
		Map<String, String> params = new HashMap<>();
		String currentTime = DateUtil.getString(new Date());
		String appVersion = PhoneUtil.getVerName(activity);

		String pkey = PageExtra.getUid() + eduSubjectID + "1" + currentTime + appVersion
				+ BaseConfig.getInstance().getProperty("PERSONAL_KEY3");
		params.put("pkey", MD5.getMD5(pkey));
		params.put("time", currentTime);
		params.put("userID", PageExtra.getUid());
		params.put("eduSubjectID", eduSubjectID);
		params.put("platformSource", "1");
		params.put("version", appVersion);
		String url = StringUtil.buildUrl(
				BaseConfig.getInstance().getProperty("courseapi")
						+ BaseConfig.getInstance().getProperty("COURSE_HISTORY_GETNEXTBEGINETIMEBATCH_INTERFACE"),
				params);
		Logger.debug(tag, "get next begine time batch" + "\n\t" + "url:" + url);
		StringRequest req = new StringRequest(url,
				new NextBeginTimeListener(this), new NextBeginTimeErrorListener(this));

		BaseApplication.getInstance().addToRequestQueue(req, tag);
	}

	/**
	 * 左按钮: 有可继续的听课记录时为"继续学习"(courseInfo为该记录), 否则为"开始学习".
	 */
	static class HomeHandler extends Handler {
		/**
		 * The only message this handler acts on.
		 */
		static final int LAST_STUDY = 1;
		private final HomeActivity activity;

		HomeHandler(HomeActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// Other messages, or a call that arrives before pageLeftTextView is bound, are
			// ignored.
			if (msg.what != LAST_STUDY || activity.pageLeftTextView == null) {
				return;
			}
			// Logged-out users have no record, so the button falls back to "开始学习".
			History history = PageExtra.isLogin() ? VideoService.getLastHistory(PageExtra.getUid()) : null;
			// As on the course tab, a record without a courseware name counts as none.
			if (history != null && !StringUtil.isEmpty(history.getCwareName())) {
				activity.courseInfo = history;
				activity.pageLeftTextView.setText("继续学习");
			} else {
				activity.courseInfo = null;
				activity.pageLeftTextView.setText("开始学习");
			}
		}
	}

	/**
	 * 菜单: 考试资讯, 答疑精华, 附近的同学, 试听课程, 选课中心; 顺序与initData中的标题相同.
	 */
	static class HomeItemClickListener implements AdapterView.OnItemClickListener {
		/**
		 * Indexed by list position, parallel to the titles in initData.
		 */
		private static final Class<?>[] TARGETS = {InfoActivity.class, EssenceActivity.class,
				NearbyUserActivity.class, MajorActivity.class, MajorAreaListActivity.class};
		private final HomeActivity activity;

		HomeItemClickListener(HomeActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Positions outside the five targets open nothing.
			if (position >= 0 && position < TARGETS.length) {
				activity.startActivity(new Intent(activity, TARGETS[position]));
			}
		}
	}

	/**
	 * 本地章节列表查好后关掉等待框, 再检查能否播放.
	 */
	static class VideoQueryListener extends QueryObserver {
		private final HomeActivity activity;
		private final GenericModelImpl<VideoList> loader;

		VideoQueryListener(HomeActivity activity, GenericModelImpl<VideoList> loader) {
			this.activity = activity;
			this.loader = loader;
		}

		/**
		 * The loading dialog is closed first, so it also goes away when checkAndPlay returns
		 * early.
		 */
		@Override
		public void onChanged() {
			DialogHelper.destroyLoading(activity);
			activity.checkAndPlay(loader.getData());
		}

		/**
		 * A failed query only closes the dialog; no message is shown.
		 */
		@Override
		public void onError(Throwable ex) {
			DialogHelper.destroyLoading(activity);
		}
	}

	// 签到前的登录提示: 点"登录"关闭对话框并打开登录页
	static class LoginPromptListener implements View.OnClickListener {
		private final HomeActivity activity;
		private final ExitDialog dialog;

		LoginPromptListener(HomeActivity activity, ExitDialog dialog) {
			this.activity = activity;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
			activity.startActivity(new Intent(activity, LoginActivity.class));
		}
	}

	/**
	 * 服务器上的听课记录(最新的在前): 存入本地后按最新一条更新左按钮.
	 */
	static class NextBeginTimeListener implements Response.Listener<String> {
		private final HomeActivity activity;

		NextBeginTimeListener(HomeActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onResponse(String result) {
			// Only a response with code "1" and a history array writes rows. Parse errors are
			// caught, and LAST_STUDY is sent in every case, so the button still reflects local
			// data after a bad response.
			Logger.debug(activity.tag, "get next begine time batch" + "\n\t" + "result:" + result);
			try {
				JSONObject json = new JSONObject(result);
				JSONArray rows = json.optJSONArray("history");
				if ("1".equals(json.optString("code")) && rows != null) {
					for (int i = 0; i < rows.length(); i++) {
						saveHistory(rows.getJSONObject(i));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			activity.handler.sendEmptyMessage(HomeHandler.LAST_STUDY);
		}

		/**
		 * Like the after-login sync, but a row is written only when the device has no newer record
		 * of that video, so progress not yet uploaded is kept.
		 */
		private void saveHistory(JSONObject row) {
			// Copies a server row into a HistoryRecord, mapping nextBeginTime to the study time
			// and updateTime to the study date.
			HistoryRecord history = new HistoryRecord();
			history.setUid(row.optString("uid"));
			history.setCwareid(row.optString("cwareid"));
			history.setVideoid(row.optString("videoid"));
			history.setStudyTime(row.optString("nextBeginTime"));
			history.setStudyDate(row.optString("updateTime"));
			history.setCourseID(row.optString("courseID"));
			history.setCwid(row.optString("cwid"));
			Date updated = DateUtil.getDate(history.getStudyDate());
			// Rows whose update time does not parse, or is not earlier than now, are dropped.
			if (updated == null || !updated.before(new Date())) {
				return;
			}
			// Looks for a local row of the same video, courseware and user whose HistoryTime is at
			// or after the server's update time. For example, with times in the same format, a
			// local 10:05 against a server 10:00 is found and the local progress is kept, while a
			// local 09:50 lets updateHistory write the server row.
			String[] args = {history.getVideoid(), history.getCwareid(), history.getUid(), history.getStudyDate()};
			Cursor cursor = DatabaseUtil.getInstance().rawQuery(
					"select _id from History where _id = ? and CwareID = ? and Uid = ? and HistoryTime >= ?", args);
			boolean newerHere = cursor.moveToNext();
			cursor.close();
			if (!newerHere) {
				UploadHistoryService.updateHistory(history);
			}
		}
	}

	// 取不到时按本地的听课记录更新左按钮
	static class NextBeginTimeErrorListener implements Response.ErrorListener {
		private final HomeActivity activity;

		NextBeginTimeErrorListener(HomeActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			// On failure the button is still refreshed from the local record.
			Logger.debug(activity.tag, "get next begine time batch failed: " + error);
			activity.handler.sendEmptyMessage(HomeHandler.LAST_STUDY);
		}
	}
}
