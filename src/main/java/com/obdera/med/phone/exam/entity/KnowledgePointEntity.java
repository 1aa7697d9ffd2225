/*
 * Holds one selectable point. ChapterPointAdapter uses pointName as the checkbox label and pointId
 * as the key in its selection.
 */
package com.obdera.med.phone.exam.entity;

/**
 * 自助练习可选的一个知识点.
 */
public class KnowledgePointEntity {
	private String chapterId;
	/**
	 * Equal ids count as one selection, even under different chapters.
	 */
	private String pointId;
	private String pointName;
	private String sequence;

	public String getChapterId() {
		return chapterId;
	}

	public void setChapterId(String chapterId) {
		this.chapterId = chapterId;
	}

	public String getPointId() {
		return pointId;
	}

	public void setPointId(String pointId) {
		this.pointId = pointId;
	}

	public String getPointName() {
		return pointName;
	}

	public void setPointName(String pointName) {
		this.pointName = pointName;
	}

	public String getSequence() {
		return sequence;
	}

	public void setSequence(String sequence) {
		this.sequence = sequence;
	}
}
