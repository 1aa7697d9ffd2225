/*
 * Serializable result of one answered question, so it can travel in an Intent extra between
 * screens.
 */
package com.obdera.med.phone.exam.entity;

import java.io.Serializable;

/**
 * 一道题的作答结果(qz_member_paper_question), 随Intent在做题界面间传递
 */
public class QuestionResult implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * paperScoreID is an int, while questionID is a string.
	 */
	private int paperScoreID;
	private String questionID;
	private String userAnswer;
	/**
	 * Held as text; parse it before adding scores together.
	 */
	private String userScore;
	/**
	 * The int default is 0, so a result that was never set reads as wrong.
	 */
	private int result;// 1 答对, 0 答错

	public int getPaperScoreID() {
		return paperScoreID;
	}

	public void setPaperScoreID(int paperScoreID) {
		this.paperScoreID = paperScoreID;
	}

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

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}
}
