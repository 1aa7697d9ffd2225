/*
 * Holds process-wide static download state: the queue of files, the file currently downloading,
 * the controller, the callback interface, the splash activity class and the thread count.
 * DownloadControler fills these in its constructor and adds or removes queue entries by file or by
 * index. The queue is created on first access, so getDownloadQueues never returns null.
 */
package com.obdera.download.down;

import java.util.ArrayList;
import java.util.List;

public class DownloadManager {
	private static ArrayList<BaseFile> baseFiles;
	private static DownloadControler downloadControler;
	private static Class<?> SplashActivity;
	private static int downloadThreadNums;
	private static DownloadInterface downloadInterface;
	//正在下载的任务
	private static BaseFile baseFile;
	
	public static DownloadControler getDownloadControler() {
		return downloadControler;
	}
	public static void setDownloadControler(DownloadControler downloadControler) {
		DownloadManager.downloadControler = downloadControler;
	}
	
	/**
	 * 从项目中获得跳转的定义类；如果没有该参数 为通知栏栏设置默认的跳转地址
	 */
	public static Class<?> getSplashActivity() {
		return SplashActivity;
	}

	public static void setSplashActivity(Class<?> splashActivity) {
		SplashActivity = splashActivity;
	}

	/**
	 * Values outside 1 to 8 are replaced by 4 and the stored field is overwritten: 0 or 10 yields
	 * 4, while 6 stays 6.
	 */
	public static int getDownloadThreadNums() {
		if (downloadThreadNums < 1 || downloadThreadNums > 8) {
			downloadThreadNums = 4;
		}
		return downloadThreadNums;
	}

	public static void setDownloadThreadNums(int downloadThreadNums) {
		DownloadManager.downloadThreadNums = downloadThreadNums;
	}
	
	public static DownloadInterface getDownloadInterface() {
		return downloadInterface;
	}
	public static void setDownloadInterface(
			DownloadInterface downloadInterface) {
		DownloadManager.downloadInterface = downloadInterface;
	}
	
	public static BaseFile getBaseFile() {
		return baseFile;
	}
	public static void setBaseFile(BaseFile baseFile) {
		DownloadManager.baseFile = baseFile;
	}
	
	/**
	 * 得到下载队列
	 */
	public static ArrayList<BaseFile> getDownloadQueues() {
		if (baseFiles == null) {
			baseFiles = new ArrayList<BaseFile>();
		}
		return baseFiles;
	}

	/**
	 * 添加下载队列
	 */
	public static void addQueue(BaseFile baseFile) {
		// Called for its side effect of creating the list, so the null check after it always
		// passes.
		DownloadManager.getDownloadQueues();
		if (baseFiles != null) {
			baseFiles.add(baseFile);
		}
	}

	/**
	 * 移除下载任务
	 */
	public static void removeQueue(BaseFile baseFile) {
		 // Matches by equals on the file object itself; a queue that was never created means there
		 // is nothing to remove.
		 if (baseFiles != null) {
			 baseFiles.remove(baseFile);
		 }
	}
	
	/**
	 * 更新下载列表
	 */
	public static void updateDownloadings(List<DownloadIndex> downloadings) {
		// Appends to the given list without clearing it, so calling twice duplicates every index;
		// getDownloadQueues never returns null, so the loop always runs.
		if(getDownloadQueues()!=null){
			for (BaseFile baseFile : getDownloadQueues()) {
				downloadings.add(baseFile.getDownloadIndex());
			}
		}
	}
	
	/**
	 * 移除下载任务
	 */
	public static void removeQueue(DownloadIndex index) {
		// Removes only the first file whose index equals the argument and returns at once;
		// continuing the for-each after a remove would make the list iterator throw
		// ConcurrentModificationException.
		for (BaseFile baseFile : getDownloadQueues()) {
			if (baseFile.getDownloadIndex().equals(index)) {
				DownloadManager.getDownloadQueues().remove(baseFile);
				return;
			}
		}
	}
	
	
	/**
	 * 清空下载队列
	 */
	public static void clearDownloadQueue() {
		DownloadManager.getDownloadQueues().clear();
	}

}
