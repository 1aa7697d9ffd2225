package com.obdera.med.phone.shopping.bean;

import java.util.List;

/**
 * 科目维度对应的课程
 */
public class SubjectCell {
	// 科目id
	public int subjectId;
	// 科目名称
	public String subjectName;
	// 课程list
	public List<CourseCell> courses;

}
