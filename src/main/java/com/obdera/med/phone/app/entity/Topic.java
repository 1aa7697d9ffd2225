/*
 * Mutable holder for one topic under a major: its id, name, sort value, board and course ids,
 * course name, an int major id and a checked flag. Every field starts null, zero or false until
 * set.
 */
package com.obdera.med.phone.app.entity;

/**
 * 专业下的科目, 对应一门课程(courseID)
 */
public class Topic {
	private String tid;
	private String tname;
	private int seqence;// 排序
	private String boardID;
	private String courseID;
	private String courseName;
	/**
	 * Stored as an int, while Major keeps its id as a String, so comparing the two needs a
	 * conversion.
	 */
	private int majorID;
	private boolean check;// 是否关注

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getTname() {
		return tname;
	}

	public void setTname(String tname) {
		this.tname = tname;
	}

	public int getSeqence() {
		return seqence;
	}

	public void setSeqence(int seqence) {
		this.seqence = seqence;
	}

	public String getBoardID() {
		return boardID;
	}

	public void setBoardID(String boardID) {
		this.boardID = boardID;
	}

	public String getCourseID() {
		return courseID;
	}

	public void setCourseID(String courseID) {
		this.courseID = courseID;
	}

	public String getCourseName() {
		return courseName;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	public int getMajorID() {
		return majorID;
	}

	public void setMajorID(int majorID) {
		this.majorID = majorID;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}
}
