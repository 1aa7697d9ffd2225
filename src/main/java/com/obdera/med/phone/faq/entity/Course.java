/*
 * Data holder for one course (board): an int id, a name, a uid and a majorID. majorID has only a
 * getter, so code shown here never changes it from 0.
 */
package com.obdera.med.phone.faq.entity;

/**
 * 答疑板块(课程), 表faq_course的一行
 */
public class Course {
	private int id; // courseID(boardID)
	private String name;
	private String uid;
	private int majorID;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public int getMajorID() {
		return majorID;
	}
}
