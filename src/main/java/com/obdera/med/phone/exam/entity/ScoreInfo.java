/*
 * Carries one score record for a paper view and a site course: total and paper score, time spent,
 * record id, center id, creation time and user id. All fields are Strings, stored and returned
 * unchanged, so readers must parse scores and times, and fields never set read as null.
 */
package com.obdera.med.phone.exam.entity;

public class ScoreInfo {
	private String paperViewID;
	private String siteCourseID;
	// 总得分
	private String totalScore;
	// 试卷得分
	private String paperScore;
	// 用时
	private String spendtime;

	// 试卷成绩id
	private String paperScoreID;
	// 中心ID
	private String centerID;
	// 创建时间
	private String createTime;
	private String userID;

	public String getPaperViewID() {
		return paperViewID;
	}

	public void setPaperViewID(String paperViewID) {
		this.paperViewID = paperViewID;
	}

	public String getSiteCourseID() {
		return siteCourseID;
	}

	public void setSiteCourseID(String siteCourseID) {
		this.siteCourseID = siteCourseID;
	}

	public String getTotalScore() {
		return totalScore;
	}

	public void setTotalScore(String totalScore) {
		this.totalScore = totalScore;
	}

	public String getPaperScore() {
		return paperScore;
	}

	public void setPaperScore(String paperScore) {
		this.paperScore = paperScore;
	}

	/**
	 * The accessors use a lowercase "time" (getSpendtime, setSpendtime), so bean or JSON mapping
	 * sees a property named spendtime, not spendTime.
	 */
	public String getSpendtime() {
		return spendtime;
	}

	public void setSpendtime(String spendtime) {
		this.spendtime = spendtime;
	}

	public String getPaperScoreID() {
		return paperScoreID;
	}

	public void setPaperScoreID(String paperScoreID) {
		this.paperScoreID = paperScoreID;
	}

	public String getCenterID() {
		return centerID;
	}

	public void setCenterID(String centerID) {
		this.centerID = centerID;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

}
