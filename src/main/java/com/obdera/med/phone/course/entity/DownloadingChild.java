/*
 * A video row under its courseware group in the downloading list. It adds the chapter title and an
 * edit-mode selection flag to BaseVideo's fields.
 */
package com.obdera.med.phone.course.entity;

import com.obdera.classroom.cwarepackage.BaseVideo;

/**
 * 下载列表中的一个视频
 */
public class DownloadingChild extends BaseVideo {
	private static final long serialVersionUID = 1L;
	private String chapterName;// 所属章节名
	private boolean isChecked;

	public String getChapterName() {
		return chapterName;
	}

	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
}
