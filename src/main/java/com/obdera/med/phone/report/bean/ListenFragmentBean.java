/*
 * Observable screen model for the listening report that aggregates ComplexInfoCell,
 * CourseProgressCell and CourseAssignCell, each optional and set by callers. It overrides
 * notifyObservers() to mark the object changed first, so a bare notifyObservers() call reaches
 * observers without a separate setChanged(). Getters forward to the matching cell and return 0, an
 * empty string or a fresh empty list when that cell is null.
 */
package com.obdera.med.phone.report.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

/**
 * Fragment Model 聚合类，综合Model有点大-_-##，大家用到的是其中的哪部份即可。
 */
public class ListenFragmentBean extends Observable implements Serializable {

	/**
	 * Does not implement CommandNotify and has no execNotify(); callers notify observers directly,
	 * and notifyObservers() sets the changed flag that lets that through.
	 */
	private static final long serialVersionUID = 6817212807849644838L;
	private ComplexInfoCell complexInfo;
	private CourseProgressCell courseProgress;
	private CourseAssignCell courseAssignCell;

	/**
	 * Always true for callers; notifyObservers() reads its own changed flag instead.
	 */
	public boolean hasChanged() {
		return true;
	}

	@Override
	public void notifyObservers() {
		setChanged();
		// The superclass no-argument version delegates to notifyObservers(null), which this class
		// does not override, so this call does not recurse.
		super.notifyObservers();
	}

	public void setCourseProgress(CourseProgressCell courseProgress) {
		this.courseProgress = courseProgress;
	}

	/**
	 * Stores the cell that the study, chapter, percent and prompt getters below read.
	 */
	public void setCourseTimeAndReview(CourseAssignCell courseTimeAndReview) {
		this.courseAssignCell = courseTimeAndReview;
	}

	public void setComplexInfo(ComplexInfoCell complexInfo) {
		this.complexInfo = complexInfo;
	}

	public float getStudyTimePercent() {
		return courseProgress != null ? courseProgress.getStudyTimePercent() : 0;
	}

	public float getBeatPeoplepPercent() {
		return courseProgress != null ? courseProgress.getBeatPeoplepPercent() : 0;
	}

	public String getPrompt() {
		return courseProgress != null ? courseProgress.getPrompt() : "";
	}

	public String getCoursePrompt() {
		return courseAssignCell != null ? courseAssignCell.getCoursePrompt() : "";
	}

	public float getCurrentPercent() {
		return courseAssignCell != null ? courseAssignCell.getCurrentPercent() : 0;
	}

	/**
	 * With no cell, a fresh list is returned each time, so changes to it are not kept.
	 */
	public List<CwareStudy> getStudies() {
		return courseAssignCell != null ? courseAssignCell.getStudies() : new ArrayList<CwareStudy>();
	}

	public List<Chapter> getChapters() {
		return courseAssignCell != null ? courseAssignCell.getChapters() : new ArrayList<Chapter>();
	}

	public String getCurrentPrompt() {
		return courseAssignCell != null ? courseAssignCell.getCurrentPrompt() : "";
	}

	public String getLecturePrompt() {
		return complexInfo != null ? complexInfo.getLecturePrompt() : "";
	}

}
