/*
 * One indicator page: a subject's id and the name shown as its tab title. EssenceActivity fills
 * both from the current user's subjects.
 */
package com.obdera.med.phone.faq.indicator;

/**
 * 指示器的一页：一个科目
 */
public class PublicObject {
	private String subjectID;
	private String subjectName;

	public String getSubjectID() {
		return subjectID;
	}

	public void setSubjectID(String subjectID) {
		this.subjectID = subjectID;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}
}
