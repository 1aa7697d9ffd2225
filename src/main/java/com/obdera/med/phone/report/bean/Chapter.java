/*
 * Serializable holder for one chapter's listening figures: a name and three float durations that
 * the class never computes or checks. Callers fill it through the setters, and the floats stay 0
 * until set.
 */
package com.obdera.med.phone.report.bean;

import java.io.Serializable;

/**
 * 课件信息章节
 */
public class Chapter implements Serializable {
	/**
	 * Fixed serialization version; instances serialized earlier only read back if this value still
	 * matches.
	 */
	private static final long serialVersionUID = 1L;
	private String chapterName; // 章节名称
	private float hearCoursTime; // 听课时长
	private float coursTime; // 章节时长
	private float hearCoursAvgTime; // 听课平均时长

	public String getChapterName() {
		return chapterName;
	}

	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}

	public float getHearCoursTime() {
		return hearCoursTime;
	}

	public void setHearCoursTime(float hearCoursTime) {
		this.hearCoursTime = hearCoursTime;
	}

	public float getCoursTime() {
		return coursTime;
	}

	public void setCoursTime(float coursTime) {
		this.coursTime = coursTime;
	}

	public float getHearCoursAvgTime() {
		return hearCoursAvgTime;
	}

	public void setHearCoursAvgTime(float hearCoursAvgTime) {
		this.hearCoursAvgTime = hearCoursAvgTime;
	}

}
