/*
 * A listening-history row that joins a video, its courseware and subject with watch time, last
 * position and length. Every field is a plain get/set pair with no validation. Video and
 * courseware ids are int here, while cwID and subjectID stay text.
 */
package com.obdera.med.phone.course.entity;

/**
 * 一条听课记录(History表联查课件和视频)
 */
public class History {
	private int videoid;
	private int cwareid;
	/**
	 * Kept as text exactly as set; nothing here parses or formats it.
	 */
	private String time;// 观看时间
	/**
	 * Not bounded by length here; any clamping or ratio is left to the reader.
	 */
	private int progress;// 上次播放位置
	private int length;// 视频时长
	private String cwareName;
	private String videoName;
	private String partName;// 章节名称
	private String cwareUrl;
	/**
	 * A text id separate from the int cwareid; no link between the two is enforced here.
	 */
	private String cwID;
	private String subjectID;
	private String subjectName;

	public int getVideoid() {
		return videoid;
	}

	public void setVideoid(int videoid) {
		this.videoid = videoid;
	}

	public int getCwareid() {
		return cwareid;
	}

	public void setCwareid(int cwareid) {
		this.cwareid = cwareid;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public String getCwareName() {
		return cwareName;
	}

	public void setCwareName(String cwareName) {
		this.cwareName = cwareName;
	}

	public String getVideoName() {
		return videoName;
	}

	public void setVideoName(String videoName) {
		this.videoName = videoName;
	}

	public String getPartName() {
		return partName;
	}

	public void setPartName(String partName) {
		this.partName = partName;
	}

	public String getCwareUrl() {
		return cwareUrl;
	}

	public void setCwareUrl(String cwareUrl) {
		this.cwareUrl = cwareUrl;
	}

	public String getCwID() {
		return cwID;
	}

	public void setCwID(String cwID) {
		this.cwID = cwID;
	}

	public String getSubjectID() {
		return subjectID;
	}

	public void setSubjectID(String subjectID) {
		this.subjectID = subjectID;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}
}
