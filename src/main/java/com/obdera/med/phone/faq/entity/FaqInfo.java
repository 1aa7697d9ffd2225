/*
 * Serializable data holder for one mode entry: a name, an integer ID, an int modeView value and a
 * description, plus the ID and name of the category it belongs to, all handled through plain
 * getters and setters.
 */
package com.obdera.med.phone.faq.entity;

import java.io.Serializable;

/**
 * 二级科目动态值实体类
 * 
 */
public class FaqInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String modeName;
	private int modeID;// ID值
	private int modeView;
	private String modeDesc;
	

	public String getModeName() {
		return modeName;
	}
	public void setModeName(String modeName) {
		this.modeName = modeName;
	}
	public int getModeID() {
		return modeID;
	}
	public void setModeID(int modeID) {
		this.modeID = modeID;
	}
	public int getModeView() {
		return modeView;
	}
	public void setModeView(int modeView) {
		this.modeView = modeView;
	}
	public String getModeDesc() {
		return modeDesc;
	}
	public void setModeDesc(String modeDesc) {
		this.modeDesc = modeDesc;
	}

	// 所属考试类型ID
	private int categoryID;
	// 所属考试类型名称
	private String categoryName;

	/**
	 * The category fields are declared after the mode accessors; left unset, categoryID reads as 0
	 * and categoryName as null.
	 */
	public int getCategoryID() {
		return categoryID;
	}

	public void setCategoryID(int categoryID) {
		this.categoryID = categoryID;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}
}
