/*
 * Holds three string fields for one answer to upload: question id, answer and score. It lacks the
 * paper id and the right/wrong flag that QuestionResult also carries.
 */
package com.obdera.med.phone.exam.entity;

/**
 * 上传用的一道题的作答: 题目id, 用户答案, 得分
 */
public class Record {
	private String questionID;
	private String userAnswer;
	private String userScore;

	public String getQuestionID() {
		return questionID;
	}

	public void setQuestionID(String questionID) {
		this.questionID = questionID;
	}

	public String getUserAnswer() {
		return userAnswer;
	}

	public void setUserAnswer(String userAnswer) {
		this.userAnswer = userAnswer;
	}

	public String getUserScore() {
		return userScore;
	}

	public void setUserScore(String userScore) {
		this.userScore = userScore;
	}
}
