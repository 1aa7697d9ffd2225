/*
 * Serializable record of one question, one floor of a topic, used both as a local database row
 * (keyed by _id) and as the object passed between screens as an Intent extra. Ids, flags and
 * counts such as isSubmit, floorNumber and faqType are kept as strings, so callers compare them as
 * text. The answer field holds the reply; for a Question with a non-null answer to serialize,
 * Answer must itself be Serializable, or Java serialization throws NotSerializableException.
 */
package com.obdera.med.phone.faq.entity;

import java.io.Serializable;

/**
 * 问答中的一个问题(主题下的一层), 表faq_question的一行
 */
public class Question implements Serializable {

	private static final long serialVersionUID = 1L;
	private int _id; // 本地库主键
	private int id; // 问题id(questionID)
	private int hasAnswer; // 1 已有答案
	private String title;
	/**
	 * The ask screen sets this only while it is still null, so a reopened draft keeps its first
	 * time.
	 */
	private String time; // 创建时间
	private String content; // 内容, 含<img>/<cdel_voice>标记
	private String parentID; // 无setter, 树内无人赋值
	private String categoryID;
	private String uid;
	private String isSubmit; // 1 已提交, 2 草稿
	private String majorID;
	/**
	 * The ask screen stores the course's int id here via String.valueOf.
	 */
	private String courseID;
	private String imagePath;
	private int updateStatus; // 1 答案未读, 2 已读
	private String amrPath; // 语音
	/**
	 * For exam questions this comes from the QNo extra and is also sent as the question number in
	 * ChapterInput.
	 */
	private String qNo; // 题号
	private String cNo;
	private String qNoName;
	private String cNoName;
	private String isTopic;
	/**
	 * Copied from the parent topic when a follow-up is written.
	 */
	private String topicId; // 所属主题
	private String essential; // 精华
	/**
	 * The ask screen writes "1" after a course is picked and "0" for exam questions.
	 */
	private String faqType;
	/**
	 * A follow-up gets the topic's question count plus one, e.g. three existing questions give
	 * "4"; a draft saved from the ask screen gets "0".
	 */
	private String floorNumber; // 楼层
	private String source;
	private String boardName;
	private String subjetID; // 精华所属科目, 无setter, 树内无人赋值
	/**
	 * Write-only in this class: it has a setter but no getter.
	 */
	private String teacher;
	private Answer answer;

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getHasAnswer() {
		return hasAnswer;
	}

	public void setHasAnswer(int hasAnswer) {
		this.hasAnswer = hasAnswer;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getParentID() {
		return parentID;
	}

	public String getCategoryID() {
		return categoryID;
	}

	public void setCategoryID(String categoryID) {
		this.categoryID = categoryID;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getIsSubmit() {
		return isSubmit;
	}

	public void setIsSubmit(String isSubmit) {
		this.isSubmit = isSubmit;
	}

	public String getMajorID() {
		return majorID;
	}

	public void setMajorID(String majorID) {
		this.majorID = majorID;
	}

	public String getCourseID() {
		return courseID;
	}

	public void setCourseID(String courseID) {
		this.courseID = courseID;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public int getUpdateStatus() {
		return updateStatus;
	}

	public void setUpdateStatus(int updateStatus) {
		this.updateStatus = updateStatus;
	}

	public String getAmrPath() {
		return amrPath;
	}

	public void setAmrPath(String amrPath) {
		this.amrPath = amrPath;
	}

	/**
	 * The lower-case q after get mirrors the field name qNo; the same pattern holds for cNo,
	 * qNoName and cNoName.
	 */
	public String getqNo() {
		return qNo;
	}

	public void setqNo(String qNo) {
		this.qNo = qNo;
	}

	public String getcNo() {
		return cNo;
	}

	public void setcNo(String cNo) {
		this.cNo = cNo;
	}

	public String getqNoName() {
		return qNoName;
	}

	public void setqNoName(String qNoName) {
		this.qNoName = qNoName;
	}

	public String getcNoName() {
		return cNoName;
	}

	public void setcNoName(String cNoName) {
		this.cNoName = cNoName;
	}

	public String getIsTopic() {
		return isTopic;
	}

	public void setIsTopic(String isTopic) {
		this.isTopic = isTopic;
	}

	public String getTopicId() {
		return topicId;
	}

	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}

	public String getEssential() {
		return essential;
	}

	public void setEssential(String essential) {
		this.essential = essential;
	}

	public String getFaqType() {
		return faqType;
	}

	public void setFaqType(String faqType) {
		this.faqType = faqType;
	}

	public String getFloorNumber() {
		return floorNumber;
	}

	public void setFloorNumber(String floorNumber) {
		this.floorNumber = floorNumber;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getBoardName() {
		return boardName;
	}

	public void setBoardName(String boardName) {
		this.boardName = boardName;
	}

	public String getSubjetID() {
		return subjetID;
	}

	public void setTeacher(String teacher) {
		this.teacher = teacher;
	}

	public Answer getAnswer() {
		return answer;
	}

	public void setAnswer(Answer answer) {
		this.answer = answer;
	}
}
