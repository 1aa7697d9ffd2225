/*
 * Holds one question as a mutable bean: content, answer, analysis and options, plus type, score
 * and time limit. It also holds per-user practice state, such as whether the question was done and
 * which answer was chosen. Getters and setters only store and return values, with no parsing or
 * checks. Because it implements Serializable, serializing a Question also writes the options list
 * and every element in it, and this fails with NotSerializableException if the list or any element
 * is not serializable.
 */
package com.obdera.med.phone.exam.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 题目 Model
 */
public class Question implements Serializable {
	/**
	 * Id and Options start with a capital letter, so their setters assign to them without "this".
	 * The lowercase parameters id and options do not shadow them.
	 */
	private String Id;
	private String content;
	private String answer;
	private String analysis;
	/**
	 * getOptions and setOptions pass this same list object in and out. A caller that adds to or
	 * removes from the returned list changes this question's options directly.
	 */
	private List<Option> Options;

	// 所属父题ID
	private String parentID;
	// 题类型ID
	private int quesTypeID;
	// 题视图（显示）类型
	private String quesViewType;
	// 答题限时
	private String limitMinute;
	// 选项数量
	private String optNum;
	// 题分值
	private float score;
	// 创建时间
	private String createTime;
	// 题状态
	private String status;
	// 创建者
	private String creator;
	// 是否修改
	private String modifyStatus;
	/** 分步得分 */
	private float splitScore;

	// 正确率
	private String rightPercent;
	// 练习时间
	private String practiceDate;
	// 总数量
	private String totalCount;
	// 练习记录ID
	private String practiceID;
	/**
	 * 是否做过该题
	 */
	private boolean isDone;
	/**
	 * 存储用户选择的答案
	 */
	private String userAnswer;
	/**
	 * 是否无数据
	 */
	private boolean isNoData;

	public boolean isDone() {
		return isDone;
	}

	public void setDone(boolean isDone) {
		this.isDone = isDone;
	}

	/**
	 * userAnswer and answer are separate Strings. Nothing in this class compares them or sets
	 * isDone from them.
	 */
	public String getUserAnswer() {
		return userAnswer;
	}

	public void setUserAnswer(String userAnswer) {
		this.userAnswer = userAnswer;
	}

	public boolean isNoData() {
		return isNoData;
	}

	public void setNoData(boolean isNoData) {
		this.isNoData = isNoData;
	}

	public String getPracticeID() {
		return practiceID;
	}

	public void setPracticeID(String practiceID) {
		this.practiceID = practiceID;
	}

	public String getPracticeDate() {
		return practiceDate;
	}

	public void setPracticeDate(String practiceDate) {
		this.practiceDate = practiceDate;
	}

	public String getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(String totalCount) {
		this.totalCount = totalCount;
	}

	public String getRightPercent() {
		return rightPercent;
	}

	public void setRightPercent(String rightPercent) {
		this.rightPercent = rightPercent;
	}

	public float getSplitScore() {
		return splitScore;
	}

	public void setSplitScore(float splitScore) {
		this.splitScore = splitScore;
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

	public String getModifyStatus() {
		return modifyStatus;
	}

	public void setModifyStatus(String modifyStatus) {
		this.modifyStatus = modifyStatus;
	}

	public String getParentID() {
		return parentID;
	}

	public void setParentID(String parentID) {
		this.parentID = parentID;
	}

	/**
	 * The type id is an int, while the view type beside it is a String, so the two cannot be
	 * compared without a conversion.
	 */
	public int getQuesTypeID() {
		return quesTypeID;
	}

	public void setQuesTypeID(int quesTypeID) {
		this.quesTypeID = quesTypeID;
	}

	public String getQuesViewType() {
		return quesViewType;
	}

	public void setQuesViewType(String quesViewType) {
		this.quesViewType = quesViewType;
	}

	public String getLimitMinute() {
		return limitMinute;
	}

	public void setLimitMinute(String limitMinute) {
		this.limitMinute = limitMinute;
	}

	public String getOptNum() {
		return optNum;
	}

	public void setOptNum(String optNum) {
		this.optNum = optNum;
	}

	/**
	 * The score is a float here but a String in PaperQuestion, so a value such as "2.5" must be
	 * parsed before it is stored here.
	 */
	public float getScore() {
		return score;
	}

	public void setScore(float score) {
		this.score = score;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getAnswer() {
		return answer;
	}

	public String getContent() {
		return content;
	}

	public String getAnalysis() {
		return analysis;
	}

	public String getId() {
		return Id;
	}

	public List<Option> getOptions() {
		return Options;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setAnalysis(String analysis) {
		this.analysis = analysis;
	}

	public void setId(String id) {
		Id = id;
	}

	public void setOptions(List<Option> options) {
		Options = options;
	}

}
