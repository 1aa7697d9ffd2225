/*
 * Serializable value object for the overall report info: score, avatar URL, prompt text, teacher
 * name and lecture opening text, plus an error flag from ErrorWarnable. Fields are public with
 * non-null defaults and can be written directly, through setters or through the five-argument
 * constructor. The getters substitute a fallback when a field is null, so readers using them never
 * get null, while direct field reads can.
 */
package com.obdera.med.phone.report.bean;

import java.io.Serializable;

/**
 * 综合信息Model
 */
public class ComplexInfoCell implements Serializable, ErrorWarnable{

	public static final String KEY = "AllReportInfo";
	private static final long serialVersionUID = -5968404998638183009L;
	/**
	 * 分数
	 */
	public String score = "0";
	/**
	 * 头像
	 */
	public String imgurl = "";
	/**
	 * 文案
	 */
	public String prompt = "";
	/**
	 * 老师姓名
	 */
	public String teacherName = "网校老师";
	/**
	 * 老师开头文案
	 */
	public String lecturePrompt = "";
	/**
	 * 是否错误
	 */
	private boolean isError = false;

	public ComplexInfoCell() {
	}

	/**
	 * @param {@link #score}
	 * @param {@link #imgurl}
	 * @param {@link #prompt}
	 * @param {@link #teacherName}
	 * @param {@link #lecturePrompt}
	 */
	public ComplexInfoCell(String score, String imgurl, String prompt,
			String teacherName, String lecturePrompt) {
		super();
		this.score = score;
		this.imgurl = imgurl;
		this.prompt = prompt;
		this.teacherName = teacherName;
		this.lecturePrompt = lecturePrompt;
	}

	/**
	 * Score is kept as text; null reads back as "0", matching the initial value.
	 */
	public String getScore() {
		return score == null ? "0" : score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getImgurl() {
		return imgurl == null ? "" : imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public String getPrompt() {
		return prompt == null ? "" : prompt;
	}

	public void setPrompt(String prompt) {
		this.prompt = prompt;
	}

	/**
	 * The null fallback differs from the field's initial default, so a name explicitly set to null
	 * reads differently from one never set.
	 */
	public String getTeacherName() {
		return teacherName == null ? "老师" : teacherName;
	}

	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}

	public String getLecturePrompt() {
		return lecturePrompt == null ? "" : lecturePrompt;
	}

	public void setLecturePrompt(String lecturePrompt) {
		this.lecturePrompt = lecturePrompt;
	}
	
	/**
	 * 标记此类对象时候变成了错误信息。
	 * 
	 * @param is
	 */
	public void setError( boolean is ){
		isError = is;
	}
	
	/**
	 * 返回此类对象是否变成了错误信息。
	 * 
	 * @return true 变成了错误信息。
	 */
	public boolean isError(){		
		return isError;
	}
}
