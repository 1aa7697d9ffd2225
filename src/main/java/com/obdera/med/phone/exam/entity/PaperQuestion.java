/*
 * Holds one row that places a question in a paper: the paper, part and parent question it sits
 * under, its time limit, score, step score, order and creation data. Every field is a String with
 * a plain getter and setter, so numeric values must be parsed by the caller, and unset fields read
 * as null. Unlike Paper and Question, it does not implement Serializable.
 */
package com.obdera.med.phone.exam.entity;

/**
 * 试卷结构表
 */
public class PaperQuestion {

	// 题目ID
	private String questionID;
	// 所属试卷
	private String paperID;
	// 布局（part）
	private String partID;
	// 所属父题ID
	private String parentID;
	// 答题限时
	private String limitMinute;
	// 分值
	private String score;
	// 顺序
	private String sequence;
	// 创建时间
	private String createTime;
	// 分步得分
	private String splitScore;
	// 创建者
	private String creator;

	public String getQuestionID() {
		return questionID;
	}

	public void setQuestionID(String questionID) {
		this.questionID = questionID;
	}

	public String getPaperID() {
		return paperID;
	}

	public void setPaperID(String paperID) {
		this.paperID = paperID;
	}

	public String getPartID() {
		return partID;
	}

	public void setPartID(String partID) {
		this.partID = partID;
	}

	public String getParentID() {
		return parentID;
	}

	public void setParentID(String parentID) {
		this.parentID = parentID;
	}

	public String getLimitMinute() {
		return limitMinute;
	}

	public void setLimitMinute(String limitMinute) {
		this.limitMinute = limitMinute;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	/**
	 * sequence is text, so sorting on it directly puts "10" before "9". Parse it to a number first
	 * to get numeric order.
	 */
	public String getSequence() {
		return sequence;
	}

	public void setSequence(String sequence) {
		this.sequence = sequence;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getSplitScore() {
		return splitScore;
	}

	public void setSplitScore(String splitScore) {
		this.splitScore = splitScore;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

}
