/*
 * Serializable topic: the fields of the thread's first question plus the list of every question
 * under it, so the whole thread travels as one Intent extra. The ask screen's follow-up mode reads
 * courseID, categoryID, majorID, topicId, qNo, qNoName, faqType, boardName and the questions list
 * to prefill a new question. Several fields have getters only, as their comments mark, and keep
 * their defaults unless set elsewhere. Both answer and every element of questions are serialized
 * with the topic, so they must be Serializable too.
 */
package com.obdera.med.phone.faq.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 问答主题: 首个问题的信息加上主题下的全部问题
 */
public class QuestionParent implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * The topic is identified by the id of its first question.
	 */
	private int id; // 问题id(questionID)
	private int hasAnswer; // 1 已有答案
	private String title;
	private String time; // 创建时间
	private String content; // 内容, 含<img>/<cdel_voice>标记
	private String parentID; // 无setter, 树内无人赋值
	private String categoryID;
	private String uid;
	private String isSubmit; // 1 已提交, 2 草稿
	private String majorID;
	private String courseID;
	private String imagePath;
	private int updateStatus; // 1 答案未读, 2 已读, 无setter, 树内无人赋值
	private String amrPath; // 语音
	private String qNo; // 题号
	private String cNo; // 无setter, 树内无人赋值
	private String qNoName;
	private String cNoName; // 无setter, 树内无人赋值
	private String isTopic; // 无setter, 树内无人赋值
	private String topicId; // 所属主题
	private String essential; // 精华
	private String faqType;
	private String floorNumber; // 楼层
	private String source;
	private String boardName;
	/**
	 * Spelled subjectID here, while Question uses subjetID for the matching field.
	 */
	private String subjectID; // 精华所属科目
	private Answer answer;
	/**
	 * Must be non-null before the topic is handed to the ask screen, which calls size() on it to
	 * number the next floor.
	 */
	private List<Question> questions; // 主题下各楼层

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

	public String getAmrPath() {
		return amrPath;
	}

	public void setAmrPath(String amrPath) {
		this.amrPath = amrPath;
	}

	public String getqNo() {
		return qNo;
	}

	public void setqNo(String qNo) {
		this.qNo = qNo;
	}

	public String getcNo() {
		return cNo;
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

	public String getIsTopic() {
		return isTopic;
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

	public String getSubjectID() {
		return subjectID;
	}

	public void setSubjectID(String subjectID) {
		this.subjectID = subjectID;
	}

	public Answer getAnswer() {
		return answer;
	}

	public void setAnswer(Answer answer) {
		this.answer = answer;
	}

	public List<Question> getQuestions() {
		return questions;
	}

	public void setQuestions(List<Question> questions) {
		this.questions = questions;
	}
}
