/*
 * Holds one question's countdown state (its id, the remaining time and whether the countdown is
 * running) with plain getters and setters and no logic of its own.
 */
package com.obdera.med.phone.faq.daytest;

/**
 * 用来存储倒计时问题的实体类
 *
 */
public class TimeCounterBean {

	private String questionID;
	private int remainTime;
	private boolean isTiming;

	public String getQuestionID() {
		return questionID;
	}

	public void setQuestionID(String questionID) {
		this.questionID = questionID;
	}

	public int getRemainTime() {
		return remainTime;
	}

	public void setRemainTime(int remainTime) {
		this.remainTime = remainTime;
	}

	public boolean isTiming() {
		return isTiming;
	}

	public void setTiming(boolean isTiming) {
		this.isTiming = isTiming;
	}

}
