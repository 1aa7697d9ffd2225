/*
 * Serializable holder for one course's ID, name and share of total listening time; the listen
 * report shows the share rounded to a whole percent.
 */
package com.obdera.med.phone.report.bean;

import java.io.Serializable;

/**
 * 一门课程的听课时间占比
 */
public class CwareStudy implements Serializable {

	private static final long serialVersionUID = 1L;
	private String courseID;
	private String courseName;
	private float percentage; // 占全部听课时间的百分比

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

	public float getPercentage() {
		return percentage;
	}

	public void setPercentage(float percentage) {
		this.percentage = percentage;
	}
}
