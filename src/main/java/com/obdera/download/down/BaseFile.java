/*
 * Base for anything placed in the download queue: its DownloadIndex key, target directory, bytes
 * downloaded and status code. DownloadService updates the size and status as progress arrives, and
 * the class is Serializable so entries can be passed between components.
 */
package com.obdera.download.down;

import java.io.Serializable;

/**
 * 下载队列中的文件
 */
public class BaseFile implements Serializable {
	private static final long serialVersionUID = 1L;
	private DownloadIndex downloadIndex;
	private String downloadPath;
	/**
	 * Bytes written so far; DownloadService hands this to DownloadInterface.updateDownloadedSize
	 * when a task ends with -1.
	 */
	private int downloadSize;
	/**
	 * 0 未下载, 1 已下载, 3 等待下载, 4 暂停
	 */
	private int downloadStatus;
	// 特殊科目取下载IP时带上学校和站点
	protected boolean specialSubject;
	/**
	 * Protected so subclasses fill them; this class offers getters but no setters.
	 */
	protected String schoolID;
	protected String siteID;

	public DownloadIndex getDownloadIndex() {
		return downloadIndex;
	}

	public void setDownloadIndex(DownloadIndex downloadIndex) {
		this.downloadIndex = downloadIndex;
	}

	public String getDownloadPath() {
		return downloadPath;
	}

	public void setDownloadPath(String downloadPath) {
		this.downloadPath = downloadPath;
	}

	public int getDownloadSize() {
		return downloadSize;
	}

	public void setDownloadSize(int downloadSize) {
		this.downloadSize = downloadSize;
	}

	public int getDownloadStatus() {
		return downloadStatus;
	}

	public void setDownloadStatus(int downloadStatus) {
		this.downloadStatus = downloadStatus;
	}

	public boolean isSpecialSubject() {
		return specialSubject;
	}

	public String getSchoolID() {
		return schoolID;
	}

	public String getSiteID() {
		return siteID;
	}
}
