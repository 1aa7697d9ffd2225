/*
 * Controls the start, pause and delete of downloads by keeping its own list of task indexes in
 * step with the static file queue in DownloadManager. The constructor registers this instance and
 * its settings with DownloadManager, then copies the indexes of files already queued into its own
 * list. Starting a file queues it, records its index and starts DownloadService. Pausing drops the
 * file from both lists, and each action ends by setting the file's status code.
 */
package com.obdera.download.down;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.obdera.download.multithread.BaseDownloadControler;
import com.obdera.frame.log.Logger;
import com.obdera.frame.utils.FileUtil;
import com.obdera.frame.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class DownloadControler implements BaseDownloadControler<BaseFile> {
	protected static final String TAG = "DownloadControler";
	protected Context context;
	protected List<DownloadIndex> downloadings;
	private DownloadInterface downloadInterface;
	private LocalBroadcastManager lbm;

	public DownloadControler(Context context, int downloadThreadNums,
			Class<?> splashActivity, DownloadInterface downloadInterface) {
		this.context = context;
		lbm=LocalBroadcastManager.getInstance(context);
		this.downloadInterface=downloadInterface;
		DownloadManager.setDownloadControler(this);
		DownloadManager.setDownloadThreadNums(downloadThreadNums);//设置线程数
		// getDownloadings creates the list if needed, so DownloadManager appends to a non-null
		// list; with an empty queue the list stays empty.
		DownloadManager.updateDownloadings(getDownloadings());//更新所有未下载完成的任务
		DownloadManager.setDownloadInterface(downloadInterface);
		DownloadManager.setSplashActivity(splashActivity);//主activity
	}

	/**
	 * 得到下载列表，用于在客户端显示下载队列信息
	 */
	public List<DownloadIndex> getDownloadings() {
		initDownloadings();
		return downloadings;
	}

	/**
	 * Creates the list lazily, so getDownloadings and addDownloadings never work on null, though
	 * setDownloadings can still replace the list with null.
	 */
	protected void initDownloadings() {
		if (downloadings == null) {
			downloadings = new ArrayList<DownloadIndex>();
		}
	}

	public void setDownloadings(List<DownloadIndex> downloadings) {
		this.downloadings = downloadings;
	}

	public void addDownloadings(DownloadIndex index) {
		initDownloadings();
		downloadings.add(index);
	}

	/**
	 * List.remove drops only the first equal index, so an index added by two startDownload calls
	 * needs two removals; a null list is left untouched.
	 */
	public void removeDownloadings(DownloadIndex index) {
		if (downloadings != null) {
			try {
				downloadings.remove(index);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void startDownload(BaseFile baseFile) {
		broadcastDownload(baseFile);//广播下载准备
		baseFile.setDownloadStatus(3);//变为等待下载状态
	}

	@Override
	public void pauseDownload(BaseFile baseFile) {
		//发送暂停广播
		Logger.i(TAG, "启动暂停方法");
		BaseFile managerBaseFile=DownloadManager.getBaseFile();
		// The stop broadcast and size report go out only when this file is the one DownloadManager
		// holds as currently downloading; a file that is only waiting in the queue is just dropped
		// from the lists below.
		if (managerBaseFile!=null&&managerBaseFile.getDownloadIndex().equals(baseFile.getDownloadIndex())) {
			Intent serviceIntent = new Intent();
			// The local broadcast carries command 4 and the task index, reaching receivers
			// registered with LocalBroadcastManager for this action.
			serviceIntent.putExtra("cmd", 4);
			serviceIntent.putExtra("downloadIndex", baseFile.getDownloadIndex());
			serviceIntent.setAction("com.obdera.frame.downloadUpdate");
			lbm.sendBroadcast(serviceIntent);
			if(downloadInterface!=null){//更新已下载大小
				downloadInterface.updateDownloadedSize(baseFile.getDownloadIndex(), baseFile.getDownloadSize());
			}
		}
		//移除下载列表和下载任务列表
		DownloadManager.removeQueue(baseFile.getDownloadIndex());
		removeDownloadings(baseFile.getDownloadIndex());
		baseFile.setDownloadStatus(4);
		
	}

	@Override
	public void deleteDownloadFile(BaseFile baseFile) {
		String path = baseFile.getDownloadPath();
		Logger.i(TAG, "删除下载文件时path="+path);
		// A null or empty path skips the delete, but the status is still reset to 0.
		if (StringUtil.isNotNull(path)) {
			FileUtil.delete(path);
		}
		baseFile.setDownloadStatus(0);
	}

	/**
	 * Queues the file and records its index before starting the service, so the queue already
	 * holds the file when the service starts; startService on a running service delivers another
	 * start request rather than creating a second instance.
	 */
	protected void broadcastDownload(BaseFile baseFile) {
		DownloadManager.addQueue(baseFile);
		addDownloadings(baseFile.getDownloadIndex());
		Intent intent = new Intent(context, DownloadService.class);// 启动下载服务
		context.startService(intent);
	}
}
