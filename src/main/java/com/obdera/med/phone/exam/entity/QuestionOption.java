/*
 * Holds one stored option row with string fields. Unlike Option, sequence is text here, and the
 * value and content are named quesValue and quesOption.
 */
package com.obdera.med.phone.exam.entity;

/**
 * 题目的一个选项, qz_question_option 的一行 (界面用 Option).
 */
public class QuestionOption {
	/**
	 * Links the option to its question; several rows share one id.
	 */
	private String questionId;
	private String quesOption;
	private String quesValue;
	private String sequence;
	private String updateTime;

	public String getQuestionId() {
		return questionId;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	public String getQuesOption() {
		return quesOption;
	}

	public void setQuesOption(String quesOption) {
		this.quesOption = quesOption;
	}

	public String getQuesValue() {
		return quesValue;
	}

	public void setQuesValue(String quesValue) {
		this.quesValue = quesValue;
	}

	public String getSequence() {
		return sequence;
	}

	public void setSequence(String sequence) {
		this.sequence = sequence;
	}

	public String getUpdateTime() {
		return updateTime;
	}
}
