package com.obdera.download.down;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 下载服务: 依次下载DownloadManager队列里的文件, 内容随下载模块加入.
 */
public class DownloadService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
