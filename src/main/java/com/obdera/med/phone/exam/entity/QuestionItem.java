/*
 * Serializable, so lists of it can be cached by QuestionCacheStore, with their Option lists
 * written along.
 */
package com.obdera.med.phone.exam.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 服务器给出的一道题 (错题集、收藏集): 题型 1 单选, 2 多选, 3 判断, 4 简答; 选项值按顺序连成答案 (如 "AB").
 */
public class QuestionItem implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Key into the review pager's infoMap, shortAnswerMap and optionSelectAnswerMap.
	 */
	private String id;
	/**
	 * Kept as a string and compared with "2" and "4" by the review pager.
	 */
	private String questionType;
	private String siteCourseId;
	private String content;
	private String answer;
	private String analysis;
	/** 错题的上次作答 */
	private String userAnswer;
	private boolean favorite;
	/**
	 * Starts as an empty list and has no setter, so callers fill the returned list in place.
	 */
	private ArrayList<Option> options = new ArrayList<Option>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getQuestionType() {
		return questionType;
	}

	public void setQuestionType(String questionType) {
		this.questionType = questionType;
	}

	public String getSiteCourseId() {
		return siteCourseId;
	}

	public void setSiteCourseId(String siteCourseId) {
		this.siteCourseId = siteCourseId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public String getAnalysis() {
		return analysis;
	}

	public void setAnalysis(String analysis) {
		this.analysis = analysis;
	}

	/**
	 * A null or empty value hides the last-answer row in the review pager.
	 */
	public String getUserAnswer() {
		return userAnswer;
	}

	public void setUserAnswer(String userAnswer) {
		this.userAnswer = userAnswer;
	}

	public boolean isFavorite() {
		return favorite;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	public ArrayList<Option> getOptions() {
		return options;
	}
}
