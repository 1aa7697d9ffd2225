/*
 * Serializable answer-quality data for the exam report: accuracy, average accuracy and proficiency
 * floats, each with descriptive text, plus a situation string and the ErrorWarnable error flag.
 * Values are written through the public fields and read through getters; the string fields start
 * null, and the getters return them as they are.
 */
package com.obdera.med.phone.report.bean;

import java.io.Serializable;

/**
 * 做题情况Model
 */
public class QuestionCell implements Serializable ,ErrorWarnable{

	private static final long serialVersionUID = -8069914939582488724L;

	/**
	 * 正确率
	 */
	public float accuracy;
	
	/**
	 * 平均正确率
	 */
	public float avgaccuracy;
	/**
	 * 正确率对应描述文案
	 */
	public String accuracyPrompt;
	/**
	 * 解题情况
	 */
	public String situation;
	/**
	 * 熟练度
	 */
	public float proficiency;
	/**
	 * 熟练度对应描述文案
	 */
	public String proficiencyPrompt;
	
	/**
	 * 是否错误
	 */
	private boolean isError = false;
	
	public float getAccuracy() {
		return accuracy;
	}
	public float getAvgaccuracy() {
		return avgaccuracy;
	}
	public String getAccuracyPrompt() {
		return accuracyPrompt;
	}
	public String getSituation() {
		return situation;
	}
	public float getProficiency() {
		return proficiency;
	}
	public String getProficiencyPrompt() {
		return proficiencyPrompt;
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
