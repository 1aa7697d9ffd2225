/*
 * Holds one exam paper's data as a mutable bean: ids, year, name, scores, chapter and course
 * links, question counters and display flags. Each field is read and written only through its
 * plain getter and setter, with no checks or derived values. It implements Serializable, so a
 * Paper can be written to and restored from a byte stream, and every field is a primitive or a
 * String. Unset ints read as 0, booleans as false and Strings as null, so those are what callers
 * get for anything never set.
 */
package com.obdera.med.phone.exam.entity;

import java.io.Serializable;

/**
 * 试卷 model
 */
public class Paper implements Serializable {

	/**
	 * Fixed version id for serialization. Changing it makes Paper data serialized under the old id
	 * fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The paper id is an int here, but PaperQuestion stores its paperID as a String, so linking
	 * the two needs a conversion such as Integer.parseInt.
	 */
	private int paperID;
	private int paperYear;
	private String paperName;
	/**
	 * allScore is an int and is separate from the String totalScore field. Nothing in this class
	 * keeps the two in step.
	 */
	private int allScore;
	// 创建时间
	private String createTime;
	// 试卷成绩ID
	private int paperScoreId;
	// 试卷分类ID
	private String paperCatID;
	/**
	 * Course id as an int, while SiteCourse keeps its courseID as a String.
	 */
	private int courseID;
	// 章节
	private String chapter;
	// 套数
	private String suitNum;
	// 总分
	private String totalScore;
	// 状态
	private String status;
	// 创建者
	private String creator;
	// 章节ID
	private int chapterID;
	// 顺序
	private int sequence;
	// 试卷视图ID
	private String paperViewID;
	// 试卷视图名称
	private String paperViewName;

	// 考试是否开放
	private String paperOpenStatus;
	// 总题数
	private int quesNum;
	// 剩余未做题数
	private int undoNum;
	// 错题数量
	private int errorNum;
	// 收藏数量
	private int favoriteNum;

	// /////////////以下字段用于显示/////////////////
	/** 是否显示child */
	private boolean isChildShow;
	/** 组（版块）下是否有新增的试卷没做 */
	private boolean isNotFinished;
	/** 0 本地判分; 大于0 交给服务器判分 (自助练习的试卷) */
	private int paperType;

	public int getPaperID() {
		return paperID;
	}

	public void setPaperID(int paperID) {
		this.paperID = paperID;
	}

	public int getPaperYear() {
		return paperYear;
	}

	public void setPaperYear(int paperYear) {
		this.paperYear = paperYear;
	}

	public String getPaperName() {
		return paperName;
	}

	public void setPaperName(String paperName) {
		this.paperName = paperName;
	}

	public int getAllScore() {
		return allScore;
	}

	public void setAllScore(int allScore) {
		this.allScore = allScore;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public int getPaperScoreId() {
		return paperScoreId;
	}

	public void setPaperScoreId(int paperScoreId) {
		this.paperScoreId = paperScoreId;
	}

	public String getPaperCatID() {
		return paperCatID;
	}

	public void setPaperCatID(String paperCatID) {
		this.paperCatID = paperCatID;
	}

	public int getCourseID() {
		return courseID;
	}

	public void setCourseID(int courseID) {
		this.courseID = courseID;
	}

	public String getChapter() {
		return chapter;
	}

	public void setChapter(String chapter) {
		this.chapter = chapter;
	}

	public String getSuitNum() {
		return suitNum;
	}

	public void setSuitNum(String suitNum) {
		this.suitNum = suitNum;
	}

	public String getTotalScore() {
		return totalScore;
	}

	public void setTotalScore(String totalScore) {
		this.totalScore = totalScore;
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

	public int getChapterID() {
		return chapterID;
	}

	public void setChapterID(int chapterID) {
		this.chapterID = chapterID;
	}

	public int getSequence() {
		return sequence;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public String getPaperViewID() {
		return paperViewID;
	}

	public void setPaperViewID(String paperViewID) {
		this.paperViewID = paperViewID;
	}

	public String getPaperViewName() {
		return paperViewName;
	}

	public void setPaperViewName(String paperViewName) {
		this.paperViewName = paperViewName;
	}

	public String getPaperOpenStatus() {
		return paperOpenStatus;
	}

	public void setPaperOpenStatus(String paperOpenStatus) {
		this.paperOpenStatus = paperOpenStatus;
	}

	public int getQuesNum() {
		return quesNum;
	}

	public void setQuesNum(int quesNum) {
		this.quesNum = quesNum;
	}

	/**
	 * Counts are stored exactly as given. undoNum, errorNum and favoriteNum are not bounded by
	 * quesNum here, so a caller can set 12 undone on a paper with quesNum 10.
	 */
	public int getUndoNum() {
		return undoNum;
	}

	public void setUndoNum(int undoNum) {
		this.undoNum = undoNum;
	}

	public int getErrorNum() {
		return errorNum;
	}

	public void setErrorNum(int errorNum) {
		this.errorNum = errorNum;
	}

	public int getFavoriteNum() {
		return favoriteNum;
	}

	public void setFavoriteNum(int favoriteNum) {
		this.favoriteNum = favoriteNum;
	}

	/**
	 * The accessors drop the field's "is" prefix (isChildShow, setChildShow), so bean
	 * introspection sees a boolean property named childShow. The same holds for notFinished.
	 */
	public boolean isChildShow() {
		return isChildShow;
	}

	public void setChildShow(boolean isChildShow) {
		this.isChildShow = isChildShow;
	}

	public boolean isNotFinished() {
		return isNotFinished;
	}

	public void setNotFinished(boolean isNotFinished) {
		this.isNotFinished = isNotFinished;
	}

	/**
	 * The default of 0 means a new Paper is scored locally under the field's own rule. Setting any
	 * value above 0, for example 1, switches it to server scoring.
	 */
	public int getPaperType() {
		return paperType;
	}

	public void setPaperType(int paperType) {
		this.paperType = paperType;
	}

}
