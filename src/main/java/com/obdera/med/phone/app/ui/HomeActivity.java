package com.obdera.med.phone.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.DigestUtil;
import com.obdera.frame.global.ConfigManager;
import com.obdera.frame.global.LoadingTip;
import com.obdera.frame.log.Logger;
import com.obdera.frame.task.param.ParamsBuilder;
import com.obdera.frame.util.AppUtil;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.NetUtil;
import com.obdera.frame.util.StringUtil;
import com.obdera.frame.util.ViewUtil;
import com.obdera.frame.widget.ToastUtil;
import com.obdera.med.phone.R;
import com.obdera.med.phone.app.adapter.HomeMenuAdapter;
import com.obdera.med.phone.app.config.AppConfig;
import com.obdera.med.phone.app.data.AppUserSession;
import com.obdera.med.phone.app.data.HomeMenuItem;
import com.obdera.med.phone.app.parser.VideoQueryParser.VideoPlayInfo;
import com.obdera.med.phone.app.service.CourseService;
import com.obdera.med.phone.app.task.RequestTask;
import com.obdera.med.phone.app.task.RequestType;
import com.obdera.med.phone.app.ui.widget.ConfirmDialog;
import com.obdera.med.phone.app.ui.widget.header.PageHeaderView;
import com.obdera.med.phone.course.bean.CourseInfo;
import com.obdera.med.phone.course.bean.CourseVideo;
import com.obdera.med.phone.course.dao.DownloadDao;
import com.obdera.med.phone.player.PlayController;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Home tab screen with a fixed menu list, a login button shown only while logged out, and two page
 * buttons for continuing study and checking in.
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener {
	private TextView titleView, leftButton, rightButton;
	private RelativeLayout pageLayout;
	private LinearLayout pageLeftButton, pageRightButton;
	private ListView menuListView;
	private HomeMenuAdapter menuAdapter;
	private ArrayList<HomeMenuItem> menuItems = new ArrayList<>();
	CourseInfo courseInfo;
	TextView pageLeftTextView;
	public boolean discountShown = false;
	Handler handler = new HomeHandler(this);
	Intent intentHolder;

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.home_layout);

	}

	@Override
	protected void initData() {
		int i = 0;
		// Titles and icons are paired by index, so both arrays must keep the same length and
		// order; a shorter icon array throws inside the loop.
		String[] homeMenuTitle = new String[]{"考试资讯", "答疑精华", "附近的同学", "试听课程", "选课中心"};
		int[] homeMenuImage = new int[]{R.drawable.home_icon_examandconsult,
				R.drawable.home_icon_answerandquestions, R.drawable.home_icon_location,
				R.drawable.home_icon_audition, R.drawable.home_icon_shoppingtrolley};
		for (i = 0; i < homeMenuTitle.length; i++) {
			HomeMenuItem menuItem = new HomeMenuItem(homeMenuTitle[i], homeMenuImage[i]);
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

	@Override
	protected void initViews() {
		PageHeaderView pageheader = new PageHeaderView(activity);
		View view = pageheader.getView();
		pageLayout.addView(view);

		menuAdapter = new HomeMenuAdapter(activity, menuItems);
		menuListView.setAdapter(menuAdapter);

	}

	@Override
	protected void release() {

	}

	@Override
	protected void onResume() {

		if (AppUserSession.isLogin()) {
			rightButton.setVisibility(View.GONE);

			// 登陆后是否显示优惠活动通知
			if (!discountShown) {
				AppConfig appconfig = AppConfig.getInstance();
				String isShowDiscount = appconfig.getShowDiscount();
				// Only the exact string "1" enables the notice; getShowDiscount must not return
				// null here or equals throws.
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
		// Ignores clicks from views that are not on screen, such as the login button after it is
		// set to GONE on resume.
		if (v.isShown()) {
			switch (v.getId()) {
				case R.id.bar_right:
					intentHolder = new Intent(activity, LoginActivity.class);
					startActivity(intentHolder);
					break;
				case R.id.pageLeftButton:
					MobclickAgent.onEvent(this, "tabindexContinueStudy");

					// Branches on the visible label text, so a label change must be matched here;
					// continuing needs courseInfo to be non-null.
					if ("继续学习".equals(pageLeftTextView.getText().toString()) && courseInfo != null) {
						LoadingTip.show(activity, "正在启动播放器..");
						RequestTask vts = new RequestTask<>(RequestType.Query_Video);
						vts.setOnResultListener(new VideoQueryListener(this, vts));
						vts.setParams(new ParamsBuilder().with(courseInfo).build());
						vts.execute();
					} else if ("开始学习".equals(pageLeftTextView.getText().toString())) {
						((TabMainActivity) activity.getParent()).setCurrentTab(1);
					}
					break;
				case R.id.pageRightButton:
					MobclickAgent.onEvent(this, "tabindexCheckin");

					if (!AppUserSession.isLogin()) {
						ConfirmDialog cdg = new ConfirmDialog(activity);
						cdg.show();
						ConfirmDialog.ConfirmDialogViews cdgViews = cdg.getViews();
						cdgViews.messageView.setText("请先登录");
						cdgViews.confirmButton.setText("登录");
						cdg.setOnConfirmListener(new LoginPromptListener(this, cdg));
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
	private void checkAndPlay(VideoPlayInfo videoPlayInfo) {
		// Null or empty video data returns without any message to the user.
		if (videoPlayInfo == null || videoPlayInfo.videos == null || videoPlayInfo.videos.isEmpty()) {
			return;
		}
		String videoId = courseInfo.getVideoId() + "";
		int ret = DownloadDao.getDownloadState(courseInfo.getCwareId() + "", videoId);
		// Any download state other than -1 plays without checking the Wi-Fi-only setting; only
		// state -1 is subject to that rule.
		if (ret != -1) {
			startPlayer(videoPlayInfo);
		} else if (AppConfig.getInstance().isWifiOnly() && !NetUtil.isWifi(activity)) {
			ToastUtil.show(activity, R.string.global_please_use_wifi);
		} else {
			startPlayer(videoPlayInfo);
		}

	}

	/**
	 * 开始播放器
	 */
	private void startPlayer(VideoPlayInfo videoPlayInfo) {

		CourseVideo video = null;
		// An index outside the list is caught, leaving video null so nothing is played.
		try {
			video = videoPlayInfo.videos.get(videoPlayInfo.index);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (video != null) {
			// Plays when the video is flagged free ("1") or the user has bought the subject.
			if ("1".equals(video.getFreeFlag()) || CourseService.isBought(courseInfo.getSubjectId(), AppUserSession.getUserId())) {
				Intent it = new Intent(activity, PlayController.class);
				Bundle bundle = new Bundle();
				bundle.putInt("index", videoPlayInfo.index);
				bundle.putString("cwID", courseInfo.getCwId());
				bundle.putString("cwareID", courseInfo.getCwareId() + "");
				bundle.putString("cName", courseInfo.getCourseName());
				bundle.putString("cwareUrl", courseInfo.getCwareUrl());
				bundle.putString("subjectID", courseInfo.getSubjectId());
				// The cast throws unless the list object is itself Serializable, such as an
				// ArrayList.
				bundle.putSerializable("videos", (Serializable) videoPlayInfo.videos);
				it.putExtras(bundle);
				activity.startActivity(it);
			} else {
				// 提示请先购买课程
				ToastUtil.show(activity, R.string.course_not_buy_course);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns false without calling super, so this activity does not handle the key
		// itself.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}

		return super.onKeyDown(keyCode, event);

	}

	// 优惠活动通知
	public void showDiscount() {
		startActivity(new Intent(this, DiscountActivity.class));
		discountShown = true;
	}

	/**
	 * Get next begin time from server
	 */
	// 获取课程最新开始时间
	public void loadNextBeginTime(String eduSubjectID) {
		Map<String, String> params = new HashMap<>();
		String currentTime = DateUtil.format(new Date());
		String appVersion = AppUtil.getVersionName(activity);

		// The digest input must use the same values and order as the query parameters: user ID,
		// subject ID, "1" (the platformSource value), time, version, then the configured key. With
		// an empty subject ID that part adds nothing to the string.
		String pkey = AppUserSession.getUserId() + eduSubjectID + "1" + currentTime + appVersion
				+ ConfigManager.getInstance().getProperties().getProperty("PERSONAL_KEY3");
		params.put("pkey", DigestUtil.digest(pkey));
		params.put("time", currentTime);
		params.put("userID", AppUserSession.getUserId());
		params.put("eduSubjectID", eduSubjectID);
		params.put("platformSource", "1");
		params.put("version", appVersion);
		String url = StringUtil.buildUrl(
				ConfigManager.getInstance().getProperties().getProperty("courseapi")
						+ ConfigManager.getInstance().getProperties().getProperty("COURSE_HISTORY_GETNEXTBEGINETIMEBATCH_INTERFACE"),
				params);
		Logger.debug(tag, "get next begine time batch" + "\n\t" + "url:" + url);
		// Tagging the request with tag lets it be cancelled together with other requests that
		// share the tag.
		com.android.volley.toolbox.v req = new com.android.volley.toolbox.v(url,
				new NextBeginTimeListener(this), new NextBeginTimeErrorListener(this));

		BaseApplication.getInstance().addToRequestQueue(req, tag);
	}

}
