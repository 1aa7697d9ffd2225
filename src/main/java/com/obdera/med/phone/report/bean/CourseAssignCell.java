/*
 * Serializable listening-report data: two prompt texts, a time percentage, a list of CwareStudy
 * entries and a list of Chapter entries, with the ErrorWarnable error flag. It only stores what
 * callers set and does no calculation of its own.
 */
package com.obdera.med.phone.report.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 听课信息
 */
public class CourseAssignCell implements Serializable, ErrorWarnable {

	public static final String KEY = "ListenReport";
	private static final long serialVersionUID = 1L;
	private String currentPrompt; // 旁白文案
	private String coursePrompt; // 中心进度文案
	private float currentPercent; // 计算的时间百分比
	private List<CwareStudy> studies = new ArrayList<CwareStudy>(); // 听课时间列表
	private List<Chapter> chapters = new ArrayList<Chapter>(); // 章节列表
	/**
	 * 是否错误
	 */
	private boolean isError = false;

	public String getCurrentPrompt() {
		return currentPrompt;
	}

	public void setCurrentPrompt(String currentPrompt) {
		this.currentPrompt = currentPrompt;
	}

	public String getCoursePrompt() {
		return coursePrompt;
	}

	public void setCoursePrompt(String coursePrompt) {
		this.coursePrompt = coursePrompt;
	}

	public float getCurrentPercent() {
		return currentPercent;
	}

	public void setCurrentPercent(float currentPercent) {
		this.currentPercent = currentPercent;
	}

	/**
	 * Returns the live list, not a copy, so callers that add to it change this object's contents.
	 */
	public List<CwareStudy> getStudies() {
		return studies;
	}

	/**
	 * Accepts null, after which the getter returns null rather than an empty list.
	 */
	public void setStudies(List<CwareStudy> studies) {
		this.studies = studies;
	}

	public List<Chapter> getChapters() {
		return chapters;
	}

	public void setChapters(List<Chapter> chapters) {
		this.chapters = chapters;
	}

	/**
	 * 标记此类对象时候变成了错误信息。
	 * 
	 * @param is
	 */
	public void setError(boolean is) {
		isError = is;
	}

	/**
	 * 返回此类对象是否变成了错误信息。
	 * 
	 * @return true 变成了错误信息。
	 */
	public boolean isError() {
		return isError;
	}

}
