/*
 * Holder for study statistics; text fields default to "--" and studyProgress to -1 until filled.
 */
package com.obdera.med.phone.app.entity;

public class StudyInfo {
	public String weekOfSubjectExam = "--";
	public String weekOfSubjectTime = "--";
	public int studyProgress = -1;
	public String dayOfSubjectEnd = "--";
	public String score = "--";
	public String userTotalTime = "--";
}
