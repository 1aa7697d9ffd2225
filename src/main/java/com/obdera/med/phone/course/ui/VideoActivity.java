/*
 * Shows one courseware's chapters and videos from the local database, and refreshes them from the
 * network when it is available. The response is written to the database on a background thread,
 * which posts MYVIDEO_SAVE_SUCCESS to a main-thread handler that reloads the list. A download
 * toggle swaps the list between the play adapter and a download adapter. Taps then either open the
 * player or start, pause or refuse a download. Download broadcasts are received only while
 * resumed, and they act only in download mode.
 */
package com.obdera.med.phone.course.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.classroom.cwarepackage.download.DownloadPreference;
import com.obdera.classroom.cwarepackage.download.DownloadUtil;
import com.obdera.download.down.DownloadControler;
import com.obdera.download.down.DownloadIndex;
import com.obdera.download.down.DownloadManager;
import com.obdera.download.down.DownloadService;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.utils.KeyUtil;
import com.obdera.frame.utils.NetUtil;
import com.obdera.frame.utils.StringUtil;
import com.obdera.frame.widget.MyToast;
import com.obdera.med.phone.R;
import com.obdera.med.phone.app.config.Preference;
import com.obdera.med.phone.app.entity.PageExtra;
import com.obdera.med.phone.course.adapter.DownloadVideoAdapter;
import com.obdera.med.phone.course.adapter.VideoListAdapter;
import com.obdera.med.phone.course.entity.Cware;
import com.obdera.med.phone.course.entity.Video;
import com.obdera.med.phone.course.message.CourseMessage;
import com.obdera.med.phone.course.service.CourseDownloadService;
import com.obdera.med.phone.course.service.VideoService;
import com.obdera.med.phone.course.task.MyVideoRequest;
import com.obdera.med.phone.course.task.VideoThread;
import com.obdera.med.phone.player.PlayController;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 课件视频列表界面: 先显示本地库中的章节和视频, 联网时取课件详情(MyVideoRequest)写库(VideoThread)后刷新;
 * 点击已购买或可试听的视频进入播放器. "下载"切换到下载列表: 点击视频开始或暂停下载.
 */
public class VideoActivity extends Activity {
	private Cware cware;
	private ArrayList partAndVideos;
	private VideoListAdapter adapter;
	private DownloadVideoAdapter downloadAdapter;
	private ListView listView;
	private TextView downloadButton;
	private boolean downloadMode;
	/**
	 * Holds the no-network or load-failure text. It is hidden once a query returns a non-null
	 * list, and nothing here makes it visible again.
	 */
	private TextView empty;

	/** VideoThread写库完成后发MYVIDEO_SAVE_SUCCESS */
	/** 下载服务的进度、完成和出错 */
	private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (downloadMode) {
				// cmd 5 redraws the download adapter and cmd 4 is ignored. Any other value
				// rebuilds the list from the database.
				if (intent.getIntExtra("cmd", 0) == 5) {
					downloadAdapter.notifyDataSetChanged();
				} else if (intent.getIntExtra("cmd", 0) != 4) {
					showList();
				}
			}
		}
	};

	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// The isFinishing check skips a reload when the database write completes after the
			// user has left the screen.
			if (msg.what == CourseMessage.MYVIDEO_SAVE_SUCCESS && !isFinishing()) {
				showList();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_layout);
		cware = (Cware) getIntent().getSerializableExtra("cware_extra");
		((TextView) findViewById(R.id.title)).setText(cware.getCwareName());
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		empty = (TextView) findViewById(R.id.video_empty);
		downloadButton = (TextView) findViewById(R.id.video_download);
		downloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				downloadMode = !downloadMode;
				downloadButton.setText(downloadMode ? "完成" : "下载");
				showList();
			}
		});
		listView = (ListView) findViewById(R.id.video_list);
		// Starts with no data. showList fills it, and it stays the play-mode adapter for the
		// activity's life.
		adapter = new VideoListAdapter(this, null);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reads from the adapter currently attached, since play mode and download mode
				// show different lists.
				Object item = parent.getAdapter().getItem(position);
				if (item instanceof Video && downloadMode) {
					download((Video) item);
				} else if (item instanceof Video) {
					play((Video) item, position);
				}
			}
		});
		// The local list is shown first, so the network result only refreshes it. The no-network
		// text appears only when the database returned nothing.
		showList();
		if (NetUtil.detectAvailable(this)) {
			load();
		} else if (partAndVideos == null) {
			empty.setText(R.string.global_no_internet);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		LocalBroadcastManager.getInstance(this).registerReceiver(downloadReceiver,
				new IntentFilter(DownloadService.ACTION));
		// 从播放器回来时更新最后播放的视频
		showList();
	}

	/** 取课件详情, 写库后刷新列表 */
	private void load() {
		MyVideoRequest request = new MyVideoRequest(cware.getCwID(), new Response.Listener<HashMap>() {
			@Override
			public void onResponse(HashMap response) {
				// Volley delivers the response on the main thread, so the database write moves to
				// a new thread. VideoThread reports back through handler.
				new Thread(new VideoThread(VideoActivity.this, handler, response, cware.getCwareID())).start();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A failure leaves any list already loaded from the database on screen.
				if (partAndVideos == null) {
					empty.setText("数据加载失败");
				}
			}
		});
		BaseApplication.getInstance().addToRequestQueue(request, "VideoActivity");
	}

	private void showList() {
		partAndVideos = VideoService.selectPartAndVideo(cware.getCwareID(), KeyUtil.getKeyAndroidId(this),
				PageExtra.getUid(), PageExtra.getSubjectid());
		if (partAndVideos != null) {
			empty.setVisibility(View.GONE);
		}
		if (downloadMode) {
			// Download mode builds a new adapter from a separate query on every call, while play
			// mode reuses one adapter and only swaps its data.
			downloadAdapter = new DownloadVideoAdapter(this, VideoService.selectDownloadPartAndVideo(
					cware.getCwareID(), KeyUtil.getKeyAndroidId(this), PageExtra.getUid(), PageExtra.getSubjectid()),
					DownloadManager.getDownloadControler());
			listView.setAdapter(downloadAdapter);
		} else {
			adapter.setPartAndVideos(partAndVideos);
			// The play adapter is reattached only when download mode left a different adapter in
			// place; otherwise a change notification is enough.
			if (listView.getAdapter() != adapter) {
				listView.setAdapter(adapter);
			}
			adapter.notifyDataSetChanged();
		}
	}

	/** 下载中的点击暂停; 否则检查网络和存储后加入下载队列(目录: 下载路径/课件ID/视频ID) */
	private void download(Video video) {
		if (!PageExtra.isBuy() && !"1".equals(video.getDemotype())) {
			MyToast.show(this, R.string.course_not_buy_course);
			return;
		}
		DownloadControler controler = DownloadManager.getDownloadControler();
		DownloadIndex index = new DownloadIndex(cware.getCwareID(), video.getVideoID());
		video.setDownloadIndex(index);
		if (controler.getDownloadings().contains(index)) {
			controler.pauseDownload(video);
		} else if (video.getDownloadStatus() == 1) {
			MyToast.show(this, R.string.download_finished);
		} else {
			String root = DownloadUtil.checkAvalilableDownloadPath(this);
			// A null root ends the method without queuing anything or refreshing the list.
			if (root == null) {
				return;
			}
			// E.g. root R, courseware 12 and video 34 give R/12/34.
			String dir = root + File.separator + cware.getCwareID() + File.separator + video.getVideoID();
			video.setMediaType(DownloadPreference.readDownloadMediaCheck());
			video.setHD("1".equals(DownloadPreference.readDownloadVideoType()));
			video.setDownloadPath(dir);
			// The download row is inserted before startDownload, so later progress updates have a
			// row to change.
			CourseDownloadService.insertDownload(cware.getCwareID(), StringUtil.unformatVid(video.getVideoID()),
					video.getMediaType(), PageExtra.getUid(), dir);
			controler.startDownload(video);
		}
		downloadAdapter.notifyDataSetChanged();
	}

	/** 未购买只能看试听(demotype 1); 未下载的视频按"只在WIFI下播放"的设置检查网络 */
	private void play(Video video, int position) {
		if (!PageExtra.isBuy() && !"1".equals(video.getDemotype())) {
			MyToast.show(this, R.string.course_not_buy_course);
			return;
		}
		// A result of -1 takes the network checks; any other result skips both connectivity
		// checks.
		if (CourseDownloadService.selectCompleteDownloadMediaType(cware.getCwareID(), video.getVideoID()) == -1) {
			if (!NetUtil.detectAvailable(this)) {
				MyToast.show(this, R.string.global_no_internet);
				return;
			}
			if (Preference.getInstance_2().readPlayCheck() && !NetUtil.detectWifi(this)) {
				MyToast.show(this, R.string.global_please_use_wifi);
				return;
			}
		}
		Intent intent = new Intent(this, PlayController.class);
		// The index is the position in the mixed list of chapter and video rows that is sent as
		// videos.
		intent.putExtra("index", position);
		intent.putExtra("cwID", cware.getCwID());
		intent.putExtra("cwareID", cware.getCwareID());
		intent.putExtra("cName", cware.getCwareName());
		intent.putExtra("cwareUrl", cware.getCwareUrl());
		intent.putExtra("subjectID", PageExtra.getSubjectid());
		intent.putExtra("videos", partAndVideos);
		startActivity(intent);
	}
}
