/*
 * Sends the progress of a multi-threaded file download to a UI thread through an Android Handler.
 * The base downloader's hooks call saveLengthAndUpdate and doBusinessAndUpdatePercent. Each hook
 * posts message 5 with the current percent in a map, unless a message 5 is already queued. When
 * downloadSize reaches the file size, message 11 is posted with an empty map and the download is
 * paused.
 */
package com.obdera.classroom.cwarepackage.download;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.obdera.download.multithread.BaseFileDownloader;

import java.util.HashMap;
import java.util.Map;

/**
 * Description:下载工具类的实现
 */

public class AddonDownloader extends BaseFileDownloader {
	/**
	 * Replaced by a new map for every message, so a message already queued keeps its own map.
	 */
	private Map<String, Object> msgMap = null; // 需要回调的信息集
	private Handler handler;
	/**
	 * Fills the inherited fields that the base class reads. The handler must be non-null, because
	 * every hook calls it.
	 */
	public AddonDownloader(String downloadUrl, String downloadPath, String filename,
			int threadNum, Handler handler, Context context) {
		this.context = context;
		this.handler = handler;
		this.downloadUrl = downloadUrl;
		this.downloadPath = downloadPath;
		this.filename = filename;
		this.threadNum = threadNum;
	}


	@Override
	public void saveLengthAndUpdate() {
		// 发送消息通知UI更新
		if(!handler.hasMessages(5)){
			// The hasMessages(5) check keeps at most one progress message waiting in the queue, so
			// fast callbacks cannot flood the UI thread.
			msgMap = new HashMap<String, Object>();
			msgMap.put("percent", percent);
			sendMessage(msgMap, 5);
		}
	}
	
	@Override
	public void doBusinessAndUpdatePercent() throws Exception {
		// 发送消息通知UI更新
		if(!isPause) {
			// percent < 100 keeps 100% out of progress messages; completion is reported by message
			// 11 instead.
			if(!handler.hasMessages(5) && percent < 100) {
				msgMap = new HashMap<String, Object>();
				msgMap.put("percent", percent);
				sendMessage(msgMap, 5);
			}
		}else{
			isContinueDownload = false;
		}
		
		// 已经下载全部完成
		if(downloadSize >= getFileSize()){
			// The empty map still passes sendMessage's null check, so message 11 goes out with no
			// payload before downloading is turned off.
			msgMap = new HashMap<String, Object>();
			sendMessage(msgMap, 11);
			isContinueDownload = false;
			setPause(true);
		}
	}
	
	/*** handler消息 ***/
	private void sendMessage(Map<String, Object> map, int what){
		// A null map sends nothing. Every caller here passes a new map, so each call posts a
		// message.
		if(map != null){
			Message m = new Message();
			m.what = what;
			m.obj = map;
			handler.sendMessage(m);
		}
	}
}
