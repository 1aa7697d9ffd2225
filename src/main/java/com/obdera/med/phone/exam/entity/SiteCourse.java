/*
 * Describes one course as offered on one site: the site and course ids it joins, its display name,
 * chapter, order, status, creator, creation time, help status, exam service type and board id.
 * Every field is a String with a plain getter and setter, with no parsing, defaults or checks, so
 * a field never set reads as null. courseID is text here, while Paper keeps its courseID as an
 * int, so matching a SiteCourse to a Paper needs a conversion.
 */
package com.obdera.med.phone.exam.entity;

public class SiteCourse {
	/**
	 * ID
	 */
	private String siteCourseID;
	/**
	 * 站点ID
	 */
	private String siteID;
	/**
	 * 课程ID
	 */
	private String courseID;
	/**
	 * 课程名称
	 */
	private String siteCourseName;
	/**
	 * 章节
	 */
	private String courseChapter;
	/**
	 * 顺序
	 */
	private String sequence;
	/**
	 * 状态
	 */
	private String status;
	/**
	 * 创建者
	 */
	private String creator;
	/**
	 * 创建时间
	 */
	private String createTime;
	/**
	 * 帮做状态
	 */
	private String helpPaperStatus;
	/**
	 * 考试服务类型
	 */
	private String serverType;
	/**
	 * 版块id
	 */
	private String boardID;

	public String getSiteCourseID() {
		return siteCourseID;
	}

	public void setSiteCourseID(String siteCourseID) {
		this.siteCourseID = siteCourseID;
	}

	public String getSiteID() {
		return siteID;
	}

	public void setSiteID(String siteID) {
		this.siteID = siteID;
	}

	public String getCourseID() {
		return courseID;
	}

	public void setCourseID(String courseID) {
		this.courseID = courseID;
	}

	public String getSiteCourseName() {
		return siteCourseName;
	}

	public void setSiteCourseName(String siteCourseName) {
		this.siteCourseName = siteCourseName;
	}

	public String getCourseChapter() {
		return courseChapter;
	}

	public void setCourseChapter(String courseChapter) {
		this.courseChapter = courseChapter;
	}

	/**
	 * The order is kept as text, so compare parsed numbers. String order puts "10" before "2".
	 */
	public String getSequence() {
		return sequence;
	}

	public void setSequence(String sequence) {
		this.sequence = sequence;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getHelpPaperStatus() {
		return helpPaperStatus;
	}

	public void setHelpPaperStatus(String helpPaperStatus) {
		this.helpPaperStatus = helpPaperStatus;
	}

	public String getServerType() {
		return serverType;
	}

	public void setServerType(String serverType) {
		this.serverType = serverType;
	}

	public String getBoardID() {
		return boardID;
	}

	public void setBoardID(String boardID) {
		this.boardID = boardID;
	}

}
