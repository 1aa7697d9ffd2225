/*
 * Serializable listening-progress data: a study-time percentage, a beat-classmates percentage and
 * a descriptive prompt, plus the ErrorWarnable error flag. Fields are public and also reachable
 * through plain setters and getters, with no range checks.
 */
package com.obdera.med.phone.report.bean;

import java.io.Serializable;

/**
 * 听课进度信息Model
 */
public class CourseProgressCell implements Serializable, ErrorWarnable {

	public static final String KEY = "CwareProgress";
	private static final long serialVersionUID = 170506362286160511L;
	/**
	 * 听课时间百分比
	 */
	public float studyTimePercent = 0;
	/**
	 * 击败同学比例
	 */
	public float beatPeoplepPercent = 0;
	/**
	 * 生动丰富的描述文案
	 */
	public String prompt = "";
	/**
	 * 是否错误
	 */
	private boolean isError = false;

	public float getStudyTimePercent() {
		return studyTimePercent;
	}

	public void setStudyTimePercent(float studyTimePercent) {
		this.studyTimePercent = studyTimePercent;
	}

	public float getBeatPeoplepPercent() {
		return beatPeoplepPercent;
	}

	public void setBeatPeoplepPercent(float beatPeoplepPercent) {
		this.beatPeoplepPercent = beatPeoplepPercent;
	}

	/**
	 * No null fallback here: if prompt was set to null, null is returned.
	 */
	public String getPrompt() {
		return prompt;
	}

	public void setPrompt(String prompt) {
		this.prompt = prompt;
	}

	/**
	 * 标记此类对象时候变成了错误信息。
	 * 
	 * @param is
	 */
	public void setError(boolean is) {
		isError = is;
	}

	/**
	 * 返回此类对象是否变成了错误信息。
	 * 
	 * @return true 变成了错误信息。
	 */
	public boolean isError() {
		return isError;
	}
}
