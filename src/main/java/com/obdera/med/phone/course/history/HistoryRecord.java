/*
 * Holds one video's play-history entry as strings, moved between the local history table, the
 * upload queries and the upload JSON. UploadHistoryService treats studyTime as whole seconds,
 * stores it times 1000 as LastPlayPosition, and divides by 1000 when reading back.
 */
package com.obdera.med.phone.course.history;

/**
 * 历史播放记录
 */
public class HistoryRecord {

	private String uid;
	private String cwareid;
	private String videoid;
	/**
	 * Whole seconds as a decimal string: "95" is stored as 95000 and read back from 95500 as "95".
	 */
	private String studyTime;
	/**
	 * Written to the HistoryTime column, where the seven-day filters compare it with julianday.
	 */
	private String studyDate;
	private String cwareUrl;
	private String cwid;
	private String courseID;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getCwareid() {
		return cwareid;
	}

	public void setCwareid(String cwareid) {
		this.cwareid = cwareid;
	}

	public String getVideoid() {
		return videoid;
	}

	public void setVideoid(String videoid) {
		this.videoid = videoid;
	}

	public String getStudyTime() {
		return studyTime;
	}

	public void setStudyTime(String studyTime) {
		this.studyTime = studyTime;
	}

	public String getStudyDate() {
		return studyDate;
	}

	public void setStudyDate(String studyDate) {
		this.studyDate = studyDate;
	}

	public String getCwareUrl() {
		return cwareUrl;
	}

	public void setCwareUrl(String cwareUrl) {
		this.cwareUrl = cwareUrl;
	}

	public String getCourseID() {
		return courseID;
	}

	public void setCourseID(String courseID) {
		this.courseID = courseID;
	}

	public String getCwid() {
		return cwid;
	}

	public void setCwid(String cwid) {
		this.cwid = cwid;
	}

}
