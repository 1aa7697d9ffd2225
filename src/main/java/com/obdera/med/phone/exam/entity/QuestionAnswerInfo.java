/*
 * Heading data for one question on the error and favorite review pages, looked up by question id.
 */
package com.obdera.med.phone.exam.entity;

/**
 * 错题集、收藏集中一道题的编号: 第几种题型 (typeIndex) 的第几题 (indexInType).
 */
public class QuestionAnswerInfo {
	private String questionId;
	private String typeName;
	private int status;
	/**
	 * ErrorOrStorePagerAdapter turns typeIndex into the heading through
	 * QuestionListController.numToUpper, followed by 、 and typeName. indexInType goes before the
	 * stem with a dot, so indexInType 5 makes the stem start "5.".
	 */
	private int typeIndex;
	private int indexInType;

	public String getQuestionId() {
		return questionId;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getTypeIndex() {
		return typeIndex;
	}

	public void setTypeIndex(int typeIndex) {
		this.typeIndex = typeIndex;
	}

	public int getIndexInType() {
		return indexInType;
	}

	public void setIndexInType(int indexInType) {
		this.indexInType = indexInType;
	}
}
