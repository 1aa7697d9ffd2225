/*
 * Serializable chapter-share data for the exam report: a current percentage, prompt texts, a list
 * of prebuilt PieItem slices and the ErrorWarnable error flag. It has getters but no setters, so
 * it is filled by writing its public fields directly.
 */
package com.obdera.med.phone.report.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 章节占比Model
 */
public class QuestionAssignCell implements Serializable, ErrorWarnable{
	
	private static final long serialVersionUID = -8892612682073931052L;
	/**
	 * 章节练习占做题时间比。综合信息
	 */
	public float currentpercent;
	/**
	 * 文案
	 */
	public String questionPrompt = "";
	/**
	 * 组装数据完成的PieItem对象
	 */
	public List<PieItem> chapterPieItems = new ArrayList<PieItem>();
	/**
	 * 章节练习描述。
	 */
	public String timePercentState = "";
	/**
	 * 是否错误
	 */
	private boolean isError = false;

	public float getCurrentpercent() {
		return currentpercent;
	}
	public String getQuestionPrompt() {
		return questionPrompt;
	}
	/**
	 * Returns the live list, so callers appending slices change this cell.
	 */
	public List<PieItem> getChapterPieItems() {
		return chapterPieItems;
	}
	public String getTimePercentState() {
		return timePercentState;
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
