/*
 * Records where one question sits in a paper's layout: its id, its part name, and int positions
 * for the question, the part and the child. Positions never set read as 0, which cannot be told
 * apart from a position that was set to 0.
 */
package com.obdera.med.phone.exam.entity;

public class QuestionArray {
	private String questionId;
	private String partName;
	private int questionIndex;
	private int partIndex;
	private int childIndex;

	public String getQuestionId() {
		return questionId;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	public String getPartName() {
		return partName;
	}

	public void setPartName(String partName) {
		this.partName = partName;
	}

	public int getQuestionIndex() {
		return questionIndex;
	}

	public void setQuestionIndex(int questionIndex) {
		this.questionIndex = questionIndex;
	}

	public int getPartIndex() {
		return partIndex;
	}

	public void setPartIndex(int partIndex) {
		this.partIndex = partIndex;
	}

	public int getChildIndex() {
		return childIndex;
	}

	public void setChildIndex(int childIndex) {
		this.childIndex = childIndex;
	}

}
