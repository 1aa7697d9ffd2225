/*
 * Downloads one file by extending BaseFileDownloader and turns its progress into Handler messages
 * tagged with the task index: what 5 for progress, 8 for completion and -1 with an errorType for
 * failures. doBusinessAndUpdatePercent counts the calls in which the downloaded size does not grow
 * and fails the task after too many. It also detects completion and asks DownloadInterface whether
 * the saved file is in error. Failure and completion both stop further work by clearing
 * isContinueDownload and pausing.
 */
package com.obdera.download.down;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.obdera.download.multithread.BaseFileDownloader;

import java.util.HashMap;
import java.util.Map;

/**
 * 具体文件下载类
 */
public class FilesDownloader extends BaseFileDownloader {
	private static final String TAG = "FileDownloader";
	private DownloadIndex downloadIndex;//下载任务索引
	private Handler handler;
	private DownloadInterface downloadInterface;
	private Map<String, Object> msgMap = null;//消息内容参数
	/**
	 * Limit for the no-progress counter, counted in calls rather than a unit of time: the 601st
	 * counted call without growth fails the task.
	 */
	private static final int TIMEOUT = 600;// 计算过期时间
	/**
	 * Counted calls since downloadSize last grew; reset in doBusinessAndUpdatePercent whenever the
	 * size increases.
	 */
	private int time = 0;//无进度计数
	private int lastDownloadSize = 0;//上次下载大小

	public FilesDownloader(Context context, Handler handler, String downloadUrl, String downloadPath,int threadNum,
			String filename,DownloadIndex downloadIndex, DownloadInterface downloadInterface,BaseFile baseFile) {
		this.context = context;
		this.downloadIndex = downloadIndex;
		this.handler = handler;
		this.baseFile=baseFile;
		this.downloadUrl = downloadUrl;
		this.downloadPath = downloadPath;
		//将/替换成或
		if(filename.contains("/")){
			this.filename = filename.replace("/", "或");
		}else{
			this.filename = filename;
		}
		this.threadNum=threadNum;
		this.downloadInterface = downloadInterface;
	}

	public DownloadIndex getDownloadIndex() {
		return downloadIndex;
	}

	public void setDownloadIndex(DownloadIndex downloadIndex) {
		this.downloadIndex = downloadIndex;
	}

	@Override
	public void saveLengthAndUpdate() {
		if (downloadInterface != null) {
			downloadInterface.updateSize(downloadIndex, getFileSize());
		}
		// Posting only when no what-5 message is pending keeps at most one progress update waiting
		// in the handler's queue.
		if (!handler.hasMessages(5)) {
			msgMap = new HashMap<String, Object>();
			msgMap.put("downloadSize", downloadSize);
			msgMap.put("size", getFileSize());
			msgMap.put("percent", percent);
			sendMessage(msgMap, 5);
		}
	}

	@Override
	public void doBusinessAndUpdatePercent() throws Exception {
		// Growth resets the stall counter and records the new size; a shrinking size leaves the
		// counter running but makes the equality test below false.
		if (downloadSize > lastDownloadSize) {
			time = 0;
			lastDownloadSize = downloadSize;
		}
		if (!isPause) {
			// 发送消息
			if (!handler.hasMessages(5) && percent < 100) {
				time++;
				msgMap = new HashMap<String, Object>();
				// errorType 12 reports the stall, and the task is then stopped with the same two
				// flags used on completion below.
				if (lastDownloadSize == downloadSize && time > TIMEOUT) {//下载失败
					msgMap.put("errorType", 12);
					sendMessage(msgMap, -1);
					isContinueDownload = false;
					setPause(true);
				} else {
					msgMap.put("downloadSize", downloadSize);
					msgMap.put("size", getFileSize());
					msgMap.put("percent", percent);
					sendMessage(msgMap, 5);
				}
			}
		} else {
			isContinueDownload = false;
		}
		// Completion is checked even when paused, so a file that reached full size still gets its
		// final message; DownloadInterface can mark it as an error, giving errorType 11 instead of
		// what 8.
		if (downloadSize >= getFileSize()) {
			msgMap = new HashMap<String, Object>();
			msgMap.put("downloadSize", downloadSize);
			msgMap.put("size", getFileSize());
			boolean isDownloadError = false;
			if (downloadInterface != null) {
				isDownloadError = downloadInterface.isDownloadError(saveFile,
						downloadIndex);
			}
			if (isDownloadError) {
				msgMap.put("errorType", 11);
				sendMessage(msgMap, -1);
			} else {
				sendMessage(msgMap, 8);
			}
			isContinueDownload = false;
			setPause(true);
		}
	}

	/**
	 * Adds the download index to the caller's map under downloadIndex, so every message identifies
	 * its task; a null map sends nothing.
	 */
	private void sendMessage(Map<String, Object> map, int what) {
		if (map != null) {
			Message msg = new Message();
			msg.what = what;
			map.put("downloadIndex", downloadIndex);
			msg.obj = map;
			handler.sendMessage(msg);
		}
	}
}
