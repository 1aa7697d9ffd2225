/*
 * Mutable row bean with plain getters and setters; nothing here validates the status code or
 * checks that cwId and videoId belong together.
 */
package com.obdera.classroom.cwarepackage.activate;

/**
 * 导入列表的一行: 课件和视频, 显示名, 状态(ActivateConstants的导入状态)和没有对应文字的状态时显示的信息.
 */
public class Activation {
	private String cwId;
	private String videoId;
	private String name;
	private String info;
	/**
	 * An ActivateConstants import status code; it is 0 until set.
	 */
	private int status;

	public String getCwId() {
		return cwId;
	}

	public void setCwId(String cwId) {
		this.cwId = cwId;
	}

	public String getVideoId() {
		return videoId;
	}

	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
