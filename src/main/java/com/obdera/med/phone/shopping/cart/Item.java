/*
 * A cart entry describing one course: its id, price, title, subject and ordering fields. Identity
 * is the course id alone. Two items with the same id but different prices or titles count as one
 * entry in lists and hash sets. That is what lets the carts' contains and removeAll, and the
 * HashSet built while parsing, deduplicate by course.
 */
package com.obdera.med.phone.shopping.cart;

public class Item {
	/**
	 * 课程的id
	 */
	protected String courseId;
	/**
	 * 最近的停止时间
	 */
	protected String closeDate;
	/**
	 * 排序的index
	 */
	protected int dispOrder;
	/**
	 * 课程的价格
	 */
	protected int price;
	/**
	 * 课程的名字
	 */
	protected String title;

	// 课程的可选性
	protected String payState = "";
	
	/**
	 * 科目Id
	 */
	protected int subjectID;
	/**
	 * 科目名称
	 */
	private String subjectName = "";
	/**
	 * 课程名字
	 */
	private String subCourseName = "";

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}

	public void setSubCourseName(String subCourseName) {
		this.subCourseName = subCourseName;
	}

	public int getSubjectID() {
		return subjectID;
	}

	public void setSubjectID(int subjectID) {
		this.subjectID = subjectID;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPayState() {
		return payState;
	}

	public void setPayState(String payState) {
		this.payState = payState;
	}

	@Override
	public int hashCode() {
		// Hashes the course id so that items equal by id fall into the same bucket.
		return courseId != null ? courseId.hashCode() : super.hashCode();
	}

	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if (o != null && o instanceof Item) {
			Item c = (Item) o;
			result = courseId != null ? courseId.equals(c.courseId) : false;
		}
		return result;
	}

	public String getCloseDate() {
		return closeDate;
	}

	public void setCloseDate(String closeDate) {
		this.closeDate = closeDate;
	}

	public int getDispOrder() {
		return dispOrder;
	}

	public void setDispOrder(int dispOrder) {
		this.dispOrder = dispOrder;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public String getSubCourseName() {
		return subCourseName;
	}
}
