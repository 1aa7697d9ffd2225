/*
 * One courseware group in the downloading list: course and courseware ids and names, the child
 * videos shown under it, and a selection flag. It is a plain holder with no logic. The setter
 * keeps the list reference it is given, so changes made through getDownloadingChilds are seen by
 * every holder of that group.
 */
package com.obdera.med.phone.course.entity;

import java.util.ArrayList;

/**
 * 下载列表中的一个课件(分组)
 */
public class DownloadingGroup {
	private String courseID;
	private String courseName;
	private String cwareID;
	private String cwareName;
	private ArrayList<DownloadingChild> downloadingChilds;
	private boolean isChecked;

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

	public String getCwareID() {
		return cwareID;
	}

	public void setCwareID(String cwareID) {
		this.cwareID = cwareID;
	}

	public String getCwareName() {
		return cwareName;
	}

	public void setCwareName(String cwareName) {
		this.cwareName = cwareName;
	}

	public ArrayList<DownloadingChild> getDownloadingChilds() {
		return downloadingChilds;
	}

	public void setDownloadingChilds(ArrayList<DownloadingChild> downloadingChilds) {
		this.downloadingChilds = downloadingChilds;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
}
