/*
 * Serializable data holder for one answer to a question. It carries the answer text, teacher id,
 * score and answer time, two image paths, the id of the question it belongs to and a subject id.
 * Every field is read and written through plain getters and setters that do no checking.
 */
package com.obdera.med.phone.faq.entity;

import java.io.Serializable;

/**
 * 问答答案信息实体类
 * 
 */
public class Answer implements Serializable {

	private static final long serialVersionUID = 1L;
	private String answerContent; // 答题内容
	private String teacherId; // 老师id
	/**
	 * Starts at 0, so an answer whose score is never set reads as 0.
	 */
	private int evaluationValue = 0; // 评分
	private String answerTime; // 回答时间
	private String answerImagePath;
	/**
	 * An int, so an unset question id reads as 0, while each unset String id reads as null.
	 */
	private int questionId;//回答所属题目ID
	private String teaImagePath;
	private String subjectID;

	
	public String getSubjectID() {
		return subjectID;
	}

	public void setSubjectID(String subjectID) {
		this.subjectID = subjectID;
	}

	public String getTeaImagePath() {
		return teaImagePath;
	}

	public void setTeaImagePath(String teaImagePath) {
		this.teaImagePath = teaImagePath;
	}

	public int getQuestionId() {
		return questionId;
	}

	public void setQuestionId(int questionId) {
		this.questionId = questionId;
	}

	public String getAnswerContent() {
		return answerContent;
	}

	public void setAnswerContent(String answerContent) {
		this.answerContent = answerContent;
	}

	public String getTeacherId() {
		return teacherId;
	}

	public void setTeacherId(String teacherId) {
		this.teacherId = teacherId;
	}

	public int getEvaluationValue() {
		return evaluationValue;
	}

	public void setEvaluationValue(int evaluationValue) {
		this.evaluationValue = evaluationValue;
	}

	public String getAnswerTime() {
		return answerTime;
	}

	public void setAnswerTime(String answerTime) {
		this.answerTime = answerTime;
	}

	public String getAnswerImagePath() {
		return answerImagePath;
	}

	public void setAnswerImagePath(String answerImagePath) {
		this.answerImagePath = answerImagePath;
	}

	/**
	 * Exposes the serialization version constant; changing it makes instances serialized under the
	 * old value fail to deserialize.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

}
