/*
 * Carries one question bank between screens as plain string fields with getters and setters, with
 * no logic of its own. Being Serializable, the whole object, including the fields that only have
 * setters, travels in an Intent extra. CenterAdapter displays its centerName. Values such as
 * centerYear, openStatus and sequence are held as strings, so any numeric use needs parsing by the
 * caller.
 */
package com.obdera.med.phone.exam.entity;

import java.io.Serializable;

/**
 * 题库(考试中心) model, 作为 "center" 放进 Intent
 */
public class Center implements Serializable {

	/**
	 * A fixed version id lets a serialized Center still be read after fields are added or removed,
	 * as long as the remaining field types stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String centerID;
	private String centerName;
	private String centerYear;
	private String centerType;
	// 开放状态
	private String openStatus;
	private String sequence;
	private String centerParam;
	private String creator;
	private String createTime;
	private String description;
	private String provideUser;
	private String siteCourseId;
	// 所属科目与用户
	private String courseId;
	private String userID;

	public String getCenterID() {
		return centerID;
	}

	public void setCenterID(String centerID) {
		this.centerID = centerID;
	}

	public String getCenterName() {
		return centerName;
	}

	public void setCenterName(String centerName) {
		this.centerName = centerName;
	}

	public String getCenterYear() {
		return centerYear;
	}

	public void setCenterYear(String centerYear) {
		this.centerYear = centerYear;
	}

	public String getCenterType() {
		return centerType;
	}

	public void setCenterType(String centerType) {
		this.centerType = centerType;
	}

	public String getOpenStatus() {
		return openStatus;
	}

	public void setOpenStatus(String openStatus) {
		this.openStatus = openStatus;
	}

	public void setSequence(String sequence) {
		this.sequence = sequence;
	}

	public void setCenterParam(String centerParam) {
		this.centerParam = centerParam;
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

	public void setDescription(String description) {
		this.description = description;
	}

	public String getProvideUser() {
		return provideUser;
	}

	public void setProvideUser(String provideUser) {
		this.provideUser = provideUser;
	}

	public String getSiteCourseId() {
		return siteCourseId;
	}

	public void setSiteCourseId(String siteCourseId) {
		this.siteCourseId = siteCourseId;
	}

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}
}
