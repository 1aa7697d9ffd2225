/*
 * Builds a paged download manager. Page one is a single ExpandableListView of in-progress
 * downloads grouped by courseware; it is followed by one DownloadingPager per subject returned by
 * the downloaded-subject query. showPages rebuilds every page from the database and moves the
 * shared list into the new pager, keeping the selected tab where possible. It runs at creation,
 * after deletions and on most download broadcasts, which are received only between onResume and
 * onPause. Child taps either toggle selection in edit mode or start or pause that download through
 * the shared controller.
 */
package com.obdera.med.phone.course.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.obdera.download.down.DownloadControler;
import com.obdera.download.down.DownloadIndex;
import com.obdera.download.down.DownloadManager;
import com.obdera.download.down.DownloadService;
import com.obdera.frame.utils.KeyUtil;
import com.obdera.frame.utils.StringUtil;
import com.obdera.med.phone.R;
import com.obdera.med.phone.app.entity.PageExtra;
import com.obdera.med.phone.course.adapter.DownloadingAdapter;
import com.obdera.med.phone.course.entity.DownloadingChild;
import com.obdera.med.phone.course.entity.DownloadingGroup;
import com.obdera.med.phone.course.service.CourseDownloadService;
import com.obdera.med.phone.faq.indicator.BasePager;
import com.obdera.med.phone.faq.indicator.CommonIndicatorBindViewPager;
import com.obdera.med.phone.faq.indicator.PublicObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的下载: 第一页为正在下载(按课件分组, 点击开始或暂停, 编辑时选中删除), 其后每个科目一页已下载的课件(DownloadingPager).
 */
public class DownloadManageActivity extends Activity {
	private ArrayList<DownloadingGroup> groups;
	private DownloadingAdapter downloadingAdapter;
	private ExpandableListView downloadingList;
	private ViewGroup body;
	/** 当前的页签和各页 */
	private CommonIndicatorBindViewPager indicator;
	private TextView editButton;
	private View deleteButton;
	private boolean isEdit;

	/** 下载完成或出错时刷新 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// cmd 5 only redraws the existing adapter and cmd 4 is ignored. Any other value,
			// including a missing extra read as 0, rebuilds every page.
			if (intent.getIntExtra("cmd", 0) == 5) {
				downloadingAdapter.notifyDataSetChanged();
			} else if (intent.getIntExtra("cmd", 0) != 4) {
				showPages();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_manage_layout);
		((TextView) findViewById(R.id.title)).setText("我的下载");
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		body = (ViewGroup) findViewById(R.id.download_body);
		editButton = (TextView) findViewById(R.id.download_edit);
		deleteButton = findViewById(R.id.download_delete);
		editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isEdit = !isEdit;
				editButton.setText(isEdit ? "完成" : "编辑");
				deleteButton.setVisibility(isEdit ? View.VISIBLE : View.GONE);
				// Only the downloading page follows the edit flag; the subject pages are not told
				// about it.
				downloadingAdapter.setIs_edit(isEdit);
				downloadingAdapter.notifyDataSetChanged();
			}
		});
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteSelected();
			}
		});
		// Created once and kept for the activity's life. showPages swaps its adapter, and
		// DownloadingListPager moves the list into each new pager.
		downloadingList = new ExpandableListView(this);
		downloadingList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				DownloadingChild child = groups.get(groupPosition).getDownloadingChilds().get(childPosition);
				if (isEdit) {
					child.setChecked(!child.isChecked());
				} else {
					startOrPause(child);
				}
				downloadingAdapter.notifyDataSetChanged();
				// Returning true marks the click as consumed by this listener.
				return true;
			}
		});
		showPages();
	}

	@Override
	protected void onResume() {
		super.onResume();
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter(DownloadService.ACTION));
	}

	@Override
	protected void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
	}

	/** 正在下载一页, 再按科目各一页已下载的课件 */
	private void showPages() {
		groups = CourseDownloadService.getDownloadingGroups(PageExtra.getUid(), KeyUtil.getKeyAndroidId(this));
		downloadingAdapter = new DownloadingAdapter(this, groups, DownloadManager.getDownloadControler(), isEdit);
		downloadingList.setAdapter(downloadingAdapter);
		// Every group is expanded, so all children are visible without tapping the headers.
		for (int i = 0; i < groups.size(); i++) {
			downloadingList.expandGroup(i);
		}
		PublicObject downloading = new PublicObject();
		downloading.setSubjectName("正在下载");
		List<PublicObject> subjects = new ArrayList<PublicObject>();
		List<BasePager> pages = new ArrayList<BasePager>();
		subjects.add(downloading);
		pages.add(new DownloadingListPager(downloading));
		for (PublicObject subject : CourseDownloadService.getDownloadedPublicObjects(PageExtra.getUid())) {
			subjects.add(subject);
			pages.add(new DownloadingPager(this, subject));
		}
		// The previous tab is kept where possible. E.g. if position 3 was open and a deletion
		// leaves two pages, Math.min(3, 1) selects index 1, the last page.
		int current = 0;
		if (indicator != null) {
			current = indicator.getCurrentPosition();
			// The old indicator view is removed before the new one is added, so the body holds one
			// indicator at a time.
			body.removeView(indicator.getRootView());
		}
		indicator = new CommonIndicatorBindViewPager(this, pages, subjects);
		body.addView(indicator.getRootView());
		((ViewPager) indicator.getRootView().findViewById(R.id.pager)).setCurrentItem(Math.min(current, pages.size() - 1));
	}

	/** 正在下载一页: 页面就是下载列表 */
	private class DownloadingListPager extends BasePager {
		/**
		 * Wraps the shared list as a page. The other BasePager hooks are empty because showPages
		 * fills the list, not the pager.
		 */
		DownloadingListPager(PublicObject subject) {
			super(DownloadManageActivity.this, subject);
		}

		@Override
		public View initView() {
			// 重建各页时列表还在上一个ViewPager里
			if (downloadingList.getParent() != null) {
				((ViewGroup) downloadingList.getParent()).removeView(downloadingList);
			}
			return downloadingList;
		}

		@Override
		public void findViews() {
		}

		@Override
		public void setListners() {
		}

		@Override
		public void initData() {
		}

		@Override
		public void getNetData() {
		}

		@Override
		public void handleLocalData() {
		}

		@Override
		public void onClick(View v) {
		}
	}

	/** 下载中的暂停, 其余的接着下载 */
	private void startOrPause(DownloadingChild child) {
		DownloadControler controler = DownloadManager.getDownloadControler();
		// The child gets its index from the courseware and video ids before the lookup, because
		// the running check and the pause or start call are made with that index set on the child.
		child.setDownloadIndex(new DownloadIndex(child.getCwareID(), child.getVideoID()));
		if (controler.getDownloadings().contains(child.getDownloadIndex())) {
			controler.pauseDownload(child);
		} else {
			controler.startDownload(child);
		}
	}

	/** 删除选中的下载项: 停下载, 删文件和记录 */
	private void deleteSelected() {
		DownloadControler controler = DownloadManager.getDownloadControler();
		for (DownloadingGroup group : groups) {
			for (DownloadingChild child : group.getDownloadingChilds()) {
				if (child.isChecked()) {
					child.setDownloadIndex(new DownloadIndex(child.getCwareID(), child.getVideoID()));
					// A running download is paused before its files are removed. The database row
					// is then deleted using the unformatted video id.
					if (controler.getDownloadings().contains(child.getDownloadIndex())) {
						controler.pauseDownload(child);
					}
					controler.deleteDownloadFile(child);
					CourseDownloadService.deleteDownload(child.getCwareID(), StringUtil.unformatVid(child.getVideoID()));
				}
			}
		}
		// Rebuilt once after all deletions. Because the groups are reloaded, all check flags are
		// cleared.
		showPages();
	}
}
