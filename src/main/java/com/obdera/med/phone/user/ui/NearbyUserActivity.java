/*
 * Lists nearby students in a grid that pages when pulled up. start checks the per-user setting;
 * when it is on, location starts, and each fix is stored and reported through updateUserLocation.
 * A code "1" reply to that report clears the list and loads the first page from pageStart 1. Each
 * successful page reply advances pageStart by PAGE_SIZE and appends to users, the list the adapter
 * shows. Tapping a student opens a dialog and fetches their subjects into it. Errors stop location
 * and show the retry layout, whose button runs start again.
 */
package com.obdera.med.phone.user.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.baidu.location.BDLocation;
import com.obdera.frame.extra.BaseConfig;
import com.obdera.med.phone.R;
import com.obdera.med.phone.app.config.Preference;
import com.obdera.med.phone.app.entity.PageExtra;
import com.obdera.med.phone.app.ui.LoginActivity;
import com.obdera.med.phone.course.entity.Subject;
import com.obdera.med.phone.faq.refresh.PullToRefreshBase;
import com.obdera.med.phone.faq.ui.widget.FaqRequestInterface;
import com.obdera.med.phone.user.adapter.NearbyUserDialogAdapter;
import com.obdera.med.phone.user.adapter.NearbyUserLocationAdapter;
import com.obdera.med.phone.user.entity.UserLocation;
import com.obdera.med.phone.user.entity.UserLocationReturnValue;
import com.obdera.med.phone.user.ui.widget.NearbyUserDataController;
import com.obdera.med.phone.user.ui.widget.NearbyUserView;
import com.obdera.med.phone.user.util.DialogHelper;
import com.obdera.med.phone.user.util.LbsManager;
import com.obdera.med.phone.user.view.NearbyUserDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 附近的同学: 定位一次, 上报自己的位置(设置里关掉"附近的同学"时上报为不可见), 再分页列出附近的同学;
 * 上拉加载下一页, 点一位同学弹出他所学的科目.
 */
public class NearbyUserActivity extends Activity {
	/**
	 * Students per page. It sets both the requested index range and the step pageStart advances
	 * by.
	 */
	private static final int PAGE_SIZE = 20;
	private NearbyUserView view;
	private NearbyUserDataController controller;
	private LbsManager lbsManager;
	private BDLocation location;
	private final List<UserLocation> users = new ArrayList<UserLocation>();
	/** 下一页的起始序号(从1起); 服务器的一页里有不可见的同学, 所以不按已列出的人数算 */
	private int pageStart = 1;
	private NearbyUserLocationAdapter adapter;
	private NearbyUserDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!PageExtra.isLogin()) {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			return;
		}
		view = new NearbyUserView();
		view.inject(this);
		view.initParams();
		view.setTitle("附近的同学");
		view.setLeftButtonOnclick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		view.initGridView();
		adapter = new NearbyUserLocationAdapter(users, this);
		view.setAdapter(adapter);
		view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				// Pull-down only ends the refresh animation. The list is rebuilt after a location
				// report instead.
				view.onRefreshComplete();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				loadPage();
			}
		});
		view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
				showSubjects(users.get(position));
			}
		});
		view.setRetryListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				start();
			}
		});
		initController();
		lbsManager = new LbsManager(this);
		lbsManager.ininLocation();
		lbsManager.setLocationCallback(new LbsManager.LocationCallback() {
			@Override
			public void Location(BDLocation fix) {
				// The latest fix is kept so that every later page request uses the same location.
				location = fix;
				controller.updateUserLocation(fix, NearbyUserActivity.this, BaseConfig.getInstance().getConfig());
			}
		});
		start();
	}

	private void initController() {
		controller = new NearbyUserDataController();
		// 位置上报之后才取附近的同学, 这样列表里的距离按本次的位置计算
		controller.setListcallback(new FaqRequestInterface<JSONObject>() {
			@Override
			public void successCallBack(JSONObject response) {
				// A successful report restarts paging: users is cleared and pageStart goes back to
				// 1 before the first page is requested.
				if ("1".equals(response.optString("code"))) {
					users.clear();
					pageStart = 1;
					loadPage();
				} else {
					showError(response.optString("msg"));
				}
			}

			@Override
			public void failCallBack() {
				showError(getString(R.string.global_loading_error_retry));
			}
		});
		controller.setLocatcallback(new FaqRequestInterface<UserLocationReturnValue>() {
			@Override
			public void successCallBack(UserLocationReturnValue response) {
				view.onRefreshComplete();
				if (!"1".equals(response.getCode())) {
					showError(response.getMsg());
					return;
				}
				// pageStart advances by a full page whenever the code is "1", whatever the list
				// length. For example, it goes 1 → 21 after the first page.
				pageStart += PAGE_SIZE;
				users.addAll(response.getList());
				adapter.notifyDataSetChanged();
				// users can only be empty here if every page loaded so far returned nobody.
				if (users.isEmpty()) {
					showError("附近暂时没有同学");
				} else {
					view.setNormal();
				}
			}

			@Override
			public void failCallBack() {
				view.onRefreshComplete();
				showError(getString(R.string.global_loading_error_retry));
			}
		});
		controller.setSubjectcallback(new FaqRequestInterface<List<Subject>>() {
			@Override
			public void successCallBack(List<Subject> subjects) {
				view.hideLoadingDialog();
				// Subjects fill only the dialog opened most recently, since showSubjects replaces
				// the field each time.
				if (dialog != null && subjects != null) {
					dialog.setAdapter(new NearbyUserDialogAdapter(NearbyUserActivity.this, subjects));
				}
			}

			@Override
			public void failCallBack() {
				view.hideLoadingDialog();
			}
		});
	}

	/** 设置里关着"附近的同学"时先问是否打开, 否则定位 */
	private void start() {
		// When the setting is on, the activity shows loading and starts location. The fix callback
		// then drives the report and the list.
		if (Preference.getInstance_2().readNearbyUser(PageExtra.getUid())) {
			view.setLoading();
			lbsManager.start();
			return;
		}
		view.setErrText("附近的同学未开启");
		view.setRetryText("开启");
		view.setReload();
		DialogHelper.showNearByDialog(this, new DialogHelper.DialogClickListener() {
			@Override
			public void onPositiveClick() {
				// The positive answer saves the setting and calls start again, which now takes the
				// location branch. The negative answer leaves the "not enabled" layout, whose
				// retry button shows this dialog again.
				Preference.getInstance_2().writeNearbyUser(PageExtra.getUid(), true);
				start();
			}

			@Override
			public void onNegativeClick() {
			}
		});
	}

	private void loadPage() {
		// Requests an inclusive index range. With pageStart 21 this asks for 21 to 40.
		controller.getNearByUserInfo(location, this, pageStart, pageStart + PAGE_SIZE - 1,
				BaseConfig.getInstance().getConfig());
	}

	private void showError(String message) {
		// Stopping location means no further fixes trigger reports until the user retries.
		lbsManager.stop();
		view.setErrText(message);
		view.setRetryText("重新加载");
		view.setReload();
	}

	private void showSubjects(UserLocation user) {
		dialog = new NearbyUserDialog(this, R.style.MyDialogStyle, R.layout.nearby_user_dialog);
		dialog.show();
		dialog.setUserNameText(user.getUsername());
		dialog.setCancelClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		view.showLoadingDialog("正在加载...");
		controller.getMyCourses(user.getUserid());
	}

	@Override
	protected void onDestroy() {
		// lbsManager is null when onCreate sent the user to login before creating it.
		if (lbsManager != null) {
			lbsManager.stop();
		}
		super.onDestroy();
	}
}
