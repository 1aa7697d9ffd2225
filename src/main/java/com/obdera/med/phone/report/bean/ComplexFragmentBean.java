/*
 * Observable screen model that wraps one ComplexInfoCell plus course and question percentage
 * floats. Callers set the cell and percentages, then call execNotify(), which marks the object
 * changed and notifies observers so they re-read the values through the getters. The convenience
 * getters read the cell's public fields directly, not its null-defaulting getters, so they return
 * an empty string only when the cell reference itself is null.
 */
package com.obdera.med.phone.report.bean;

import com.obdera.med.phone.report.service.CommandNotify;

import java.io.Serializable;
import java.util.Observable;

/**
 * Fragment总的模型,有点大-_-#，组装模型逗比用的。用到的模型变量未1-1。
 */
public class ComplexFragmentBean extends Observable implements Serializable, CommandNotify {

	private static final long serialVersionUID = 2938385839996925129L;
	/**
	 * Starts non-null, so the getters return the cell's defaults until setComplexInfo replaces it;
	 * after setting null they return empty strings.
	 */
	private ComplexInfoCell complexInfo = new ComplexInfoCell();
	private float courseBeatPeoplepPercent;
	private float quesBeatPeoplepPercent;

	/**
	 * Always true for callers; notifyObservers() reads its own changed flag instead, so execNotify()
	 * sets that flag first.
	 */
	public boolean hasChanged() {
		return true;
	}

	public void execNotify() {
		setChanged();
		notifyObservers(); // 通知Observer们去更新界面UI
	}

	public ComplexInfoCell getComplexInfo() {
		return complexInfo;
	}

	public void setComplexInfo(ComplexInfoCell complexInfo) {
		this.complexInfo = complexInfo;
	}

	public float getCourseBeatPeoplepPercent() {
		return courseBeatPeoplepPercent;
	}

	public void setCourseBeatPeoplepPercent(float courseBeatPeoplepPercent) {
		this.courseBeatPeoplepPercent = courseBeatPeoplepPercent;
	}

	public float getQuesBeatPeoplepPercent() {
		return quesBeatPeoplepPercent;
	}

	public void setQuesBeatPeoplepPercent(float quesBeatPeoplepPercent) {
		this.quesBeatPeoplepPercent = quesBeatPeoplepPercent;
	}

	public String getScore() {
		return complexInfo != null ? complexInfo.score : "";
	}

	public String getImgurl() {
		return complexInfo != null ? complexInfo.imgurl : "";
	}

	public String getPrompt() {
		return complexInfo != null ? complexInfo.prompt : "";
	}

	public String getTeacherName() {
		return complexInfo != null ? complexInfo.teacherName : "";
	}

	public String getLecturePrompt() {
		return complexInfo != null ? complexInfo.lecturePrompt : "";
	}
}
