/*
 * Downloads one file at a time from the head of DownloadManager's queue on a worker thread, and
 * routes all progress through a main-looper Handler, so current, the notification and the
 * broadcasts are handled on the main thread. next starts a task, the worker reports through
 * handler messages, and finished removes the task from the queue and the controller's list before
 * calling next again. When the queue is empty the service stops itself. A matching pause broadcast
 * only sets the running downloader's pause flag.
 */
package com.obdera.download.down;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import com.obdera.classroom.cwarepackage.BaseVideo;
import com.obdera.classroom.cwarepackage.download.DownloadUrlUtil;
import com.obdera.download.R;
import com.obdera.frame.log.Logger;

import java.util.Map;

/**
 * 下载服务: 依次下载DownloadManager队列里的文件(FilesDownloader, 存为下载目录下的videofile.tmp),
 * 进度显示在通知栏; 收到"com.obdera.frame.downloadUpdate"的cmd 4时暂停当前任务.
 * 进度、完成和出错以同一广播(cmd 5、8、-1, 带downloadIndex)告诉界面.
 */
public class DownloadService extends Service {
	private static final String TAG = "DownloadService";
	public static final String ACTION = "com.obdera.frame.downloadUpdate";
	/** 下载中的文件名; 完成后由DownloadInterface.isDownloadError检查并转换 */
	public static final String FILE_NAME = "videofile.tmp";
	private FilesDownloader downloader;
	/**
	 * The file in progress, also published through DownloadManager.setBaseFile; null when idle.
	 */
	private BaseFile current;
	private NotifyProgressBar notifyProgressBar;
	private LocalBroadcastManager lbm;

	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive after the queue emptied, or that carry no Map, are dropped; a
			// downloadSize entry, when present, is copied for every message type.
			if (current == null || !(msg.obj instanceof Map)) {
				return;
			}
			Map<?, ?> map = (Map<?, ?>) msg.obj;
			if (map.get("downloadSize") != null) {
				current.setDownloadSize((Integer) map.get("downloadSize"));
			}
			switch (msg.what) {
			// 5 is progress: percent drives the notification and size becomes the video's total
			// size.
			case 5:
				if (current instanceof BaseVideo) {
					((BaseVideo) current).setFileSize((Integer) map.get("size"));
				}
				notifyProgressBar.updateProgressBar((Integer) map.get("percent"), name(current));
				break;
			// 8 is completion and sets status 1 (downloaded).
			case 8:
				current.setDownloadStatus(1);
				break;
			// -1 sets status 4 (paused) and hands the bytes so far to DownloadInterface so they
			// are saved.
			case -1:
				current.setDownloadStatus(4);
				if (DownloadManager.getDownloadInterface() != null) {
					DownloadManager.getDownloadInterface().updateDownloadedSize(current.getDownloadIndex(),
							current.getDownloadSize());
				}
				break;
			// Unknown codes are neither applied nor broadcast.
			default:
				return;
			}
			broadcast(msg.what, current.getDownloadIndex());
		}
	};

	private final BroadcastReceiver pauseReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only cmd 4 for the task now running counts; the service's own 5, 8 and -1 broadcasts
			// share this action and fail the cmd check, and DownloadIndex.equals compares both
			// ids.
			if (intent.getIntExtra("cmd", 0) == 4 && downloader != null
					&& downloader.getDownloadIndex().equals(intent.getSerializableExtra("downloadIndex"))) {
				downloader.setPause(true);
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		lbm = LocalBroadcastManager.getInstance(this);
		lbm.registerReceiver(pauseReceiver, new IntentFilter(ACTION));
		notifyProgressBar = NotifyProgressBar.getInstance(getApplicationContext(), DownloadManager.getSplashActivity(),
				"正在下载", R.drawable.ic_launcher);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A start while a task runs changes nothing; the queue is read again only when that task
		// finishes.
		if (downloader == null) {
			next();
		}
		return START_NOT_STICKY;
	}

	/** 取队列中的下一个文件下载; 队列空时结束服务 */
	private void next() {
		if (DownloadManager.getDownloadQueues().isEmpty()) {
			current = null;
			DownloadManager.setBaseFile(null);
			notifyProgressBar.cancelNotify();
			stopSelf();
			return;
		}
		// Always takes index 0; the entry stays queued until finished removes it, so the same file
		// is not started twice.
		current = DownloadManager.getDownloadQueues().get(0);
		DownloadManager.setBaseFile(current);
		// Files that are not BaseVideo get an empty address.
		String url = "";
		if (current instanceof BaseVideo) {
			BaseVideo video = (BaseVideo) current;
			url = DownloadUrlUtil.getDownloadMp4Url(video, video.getMediaType(), "");
		}
		downloader = new FilesDownloader(this, handler, url, current.getDownloadPath(),
				DownloadManager.getDownloadThreadNums(), FILE_NAME, current.getDownloadIndex(),
				DownloadManager.getDownloadInterface(), current);
		notifyProgressBar.showNotify(name(current));
		// The local copy lets finished tell whether this worker is still the current one.
		final FilesDownloader running = downloader;
		new Thread() {
			@Override
			public void run() {
				try {
					running.download();
				} catch (Exception e) {
					Logger.e(TAG, "下载失败" + e);
					Message msg = handler.obtainMessage(-1, new java.util.HashMap<String, Object>());
					handler.sendMessage(msg);
				}
				// Posted after the -1 message on the same looper, so that message is handled
				// before finished clears current.
				handler.post(new Runnable() {
					@Override
					public void run() {
						finished(running);
					}
				});
			}
		}.start();
	}

	/** 一个任务结束(完成、出错或暂停): 移出队列, 接着下载下一个 */
	private void finished(FilesDownloader running) {
		// Ignores a worker that is no longer current.
		if (running != downloader) {
			return;
		}
		BaseFile file = current;
		downloader = null;
		// Removed whether it completed, failed or was paused, so every ending moves the service on
		// to the next file.
		DownloadManager.removeQueue(file.getDownloadIndex());
		if (DownloadManager.getDownloadControler() != null) {
			DownloadManager.getDownloadControler().removeDownloadings(file.getDownloadIndex());
		}
		next();
	}

	private void broadcast(int cmd, DownloadIndex index) {
		Intent intent = new Intent(ACTION);
		intent.putExtra("cmd", cmd);
		intent.putExtra("downloadIndex", index);
		lbm.sendBroadcast(intent);
	}

	/**
	 * Notification title; empty for files that are not BaseVideo.
	 */
	private static String name(BaseFile file) {
		return file instanceof BaseVideo ? ((BaseVideo) file).getVideoName() : "";
	}

	@Override
	public void onDestroy() {
		// Pairs with the registration in onCreate.
		lbm.unregisterReceiver(pauseReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
