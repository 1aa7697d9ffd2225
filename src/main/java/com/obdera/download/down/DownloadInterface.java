package com.obdera.download.down;

import java.io.File;

/**
 * 下载回调：由应用把大小和状态存入自己的数据库
 */
public interface DownloadInterface {

	/**
	 * 得到文件总大小后保存
	 */
	void updateSize(DownloadIndex index, int size);

	/**
	 * 暂停时保存已下载大小
	 */
	void updateDownloadedSize(DownloadIndex index, int downloadSize);

	/**
	 * 下载完成后检查文件，返回true表示文件有误
	 */
	boolean isDownloadError(File file, DownloadIndex index);
}
