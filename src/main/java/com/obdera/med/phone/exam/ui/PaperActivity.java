/*
 * Paper list screen for one question bank. The base activity's setup hooks inflate the layout,
 * show the loading view, and create a PaperController that owns the list UI and a download
 * receiver. Handler messages then read the papers stored locally for a centre and hand them to the
 * controller. When the user returns, the row of the paper last opened is refreshed.
 */
package com.obdera.med.phone.exam.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.widget.MyToast;
import com.obdera.med.phone.R;
import com.obdera.med.phone.app.entity.PageExtra;
import com.obdera.med.phone.exam.service.PaperService;
import com.obdera.med.phone.exam.task.PaperRequest;
import com.obdera.med.phone.user.view.LoadingLayout;

/**
 * 试卷列表: 一个题库的试卷, PaperController 负责界面; 返回时刷新刚做过的那套试卷的数量.
 */
public class PaperActivity extends BaseActivity {
	private LoadingLayout loadingLayout;
	private PaperController controller;
	/** 刚打开的试卷位置, -1 为没有 */
	private int clickedPosition = -1;

	/** 22 本地试卷, 2/-2 网络试卷成功/失败, 3 试卷分部已保存 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 22:
				showLocalPapers((String) msg.obj);
				break;
			case PaperRequest.PAPER_SUCCESS:
				// Both network outcomes end the refresh and still show the locally stored papers,
				// so a failed fetch leaves the stored list on screen.
				controller.listView.stopRefresh();
				showLocalPapers(msg.getData().getString("centerID"));
				break;
			case PaperRequest.PAPER_FAULT:
				controller.listView.stopRefresh();
				MyToast.show(PaperActivity.this, "获取试卷失败");
				showLocalPapers(msg.getData().getString("centerID"));
				break;
			}
		}
	};

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.exam_paper_layout);
	}

	@Override
	protected void findViews() {
		loadingLayout = (LoadingLayout) findViewById(R.id.loading);
		loadingLayout.onLoading();
	}

	@Override
	protected void loadData() {
		controller = new PaperController(this, handler);
		controller.registerDownloadReceiver();
	}

	/**
	 * Reads the papers for this centre and the current user from local storage and passes them to
	 * the controller.
	 */
	private void showLocalPapers(String centerID) {
		controller.onPaperListLoaded(centerID, PaperService.getpaperView(centerID, PageExtra.getUid()));
	}

	public void hideLoading() {
		loadingLayout.onFinish();
		loadingLayout.setVisibility(View.GONE);
	}

	public void setOnclickPapersPosition(int position) {
		clickedPosition = position;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Acts only if a paper was opened from this list; that row is refreshed when the user
		// comes back.
		if (clickedPosition >= 0) {
			controller.refreshItem(clickedPosition);
		}
	}

	@Override
	protected void release() {
		// Unregisters the receiver that loadData registered.
		controller.unregisterDownloadReceiver();
	}
}
