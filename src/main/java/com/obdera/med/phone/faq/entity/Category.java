/*
 * Plain data holder for one question category: its own id, the id of the course (board) it sits
 * under, a list id and a display name, each read and written through a plain getter and setter.
 */
package com.obdera.med.phone.faq.entity;

/**
 * 答疑板块下的问题分类, 表faq_category的一行
 */
public class Category {
	private int id; // categoryID
	private int courseID; // 板块(boardID)
	private int listID;
	private String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getCourseID() {
		return courseID;
	}

	public void setCourseID(int courseID) {
		this.courseID = courseID;
	}

	public int getListID() {
		return listID;
	}

	public void setListID(int listID) {
		this.listID = listID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
