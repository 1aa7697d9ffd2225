/*
 * Holds one chapter with its knowledge points for the self-practice list. ChapterPointAdapter
 * shows chapterName as a group and the points as its checkable children.
 */
package com.obdera.med.phone.exam.entity;

import java.util.ArrayList;

/**
 * 自助练习的一章及其知识点.
 */
public class ChapterEntity {
	private String chapterId;
	private String chapterName;
	private String sequence;
	/**
	 * May be null, in which case ChapterPointAdapter shows the chapter with no children. The
	 * getter returns the list itself, not a copy.
	 */
	private ArrayList<KnowledgePointEntity> points;

	public String getChapterId() {
		return chapterId;
	}

	public void setChapterId(String chapterId) {
		this.chapterId = chapterId;
	}

	public String getChapterName() {
		return chapterName;
	}

	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}

	public String getSequence() {
		return sequence;
	}

	public void setSequence(String sequence) {
		this.sequence = sequence;
	}

	public ArrayList<KnowledgePointEntity> getPoints() {
		return points;
	}

	public void setPoints(ArrayList<KnowledgePointEntity> points) {
		this.points = points;
	}
}
