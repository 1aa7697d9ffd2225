/*
 * Serializable question-progress data for the exam report: a done-questions percentage, a
 * beat-classmates percentage and a description text, plus the ErrorWarnable error flag. Fields are
 * written directly, since only getters exist, and the description starts as an empty string rather
 * than null.
 */
package com.obdera.med.phone.report.bean;

import java.io.Serializable;

/**
 * 做题进度Model
 */
public class QuestionProgressCell implements Serializable ,ErrorWarnable{

	private static final long serialVersionUID = 9152839076154115288L;
	/**
	 * 做题进度
	 */
	public float doQuestionPercent;
	/**
	 * 击败同学比例
	 */
	public float beatPeoplepPercent;
	
	/**
	 * 文案
	 */
	public String doQuestionPercentDesc = "" ;
	
	/**
	 * 是否错误
	 */
	private boolean isError = false;
	
	public float getDoQuestionPercent() {
		return doQuestionPercent;
	}
	public float getBeatPeoplepPercent() {
		return beatPeoplepPercent;
	}
	public String getDoQuestionPercentDesc() {
		return doQuestionPercentDesc;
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
