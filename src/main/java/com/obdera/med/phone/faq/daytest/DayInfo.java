/*
 * Plain holder for one daily-question record: whether it was answered right, when it was answered,
 * and the user id.
 */
package com.obdera.med.phone.faq.daytest;

/**
 * 每日一题日历中一天的作答记录
 */
public class DayInfo {
	private String isRight; // 1 答对
	private String time; // 作答时间 yyyy-MM-dd...
	private String userID;

	public String getIsRight() {
		return isRight;
	}

	public void setIsRight(String isRight) {
		this.isRight = isRight;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}
}
