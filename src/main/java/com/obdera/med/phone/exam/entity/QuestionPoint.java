/*
 * Pairs a knowledge point with how many wrong or favorited questions it holds. PointListAdapter
 * shows pointName, and questionCount followed by 题.
 */
package com.obdera.med.phone.exam.entity;

/**
 * 一个知识点及其中的错题或收藏题数量.
 */
public class QuestionPoint {
	private String siteCourseId;
	private String pointId;
	private String pointName;
	/**
	 * Shown as is, so 0 displays 0题.
	 */
	private int questionCount;

	public String getSiteCourseId() {
		return siteCourseId;
	}

	public void setSiteCourseId(String siteCourseId) {
		this.siteCourseId = siteCourseId;
	}

	public String getPointId() {
		return pointId;
	}

	public void setPointId(String pointId) {
		this.pointId = pointId;
	}

	public String getPointName() {
		return pointName;
	}

	public void setPointName(String pointName) {
		this.pointName = pointName;
	}

	public int getQuestionCount() {
		return questionCount;
	}

	public void setQuestionCount(int questionCount) {
		this.questionCount = questionCount;
	}
}
