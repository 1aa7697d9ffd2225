/*
 * Observable screen model for the exam report that aggregates three optional cells: QuestionCell
 * for accuracy and proficiency, QuestionProgressCell for progress and beat percentage, and
 * QuestionAssignCell for the chapter pie data. Callers set the cells, then call execNotify() so
 * observers re-read values through the flattened getters. Each getter forwards to its cell or,
 * when that cell is null, returns 0, an empty string or a new empty list, so a view can render
 * before every cell has arrived.
 */
package com.obdera.med.phone.report.bean;

import com.obdera.med.phone.report.service.CommandNotify;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

/**
 * Fragment 综合信息。聚合类
 */
public class ExamFragmentBean extends Observable implements Serializable,
		CommandNotify {

	public static final String KEY = "ExamBean";
	private static final long serialVersionUID = 9143270911507460367L;
	/**
	 * Public and written directly; toString shows it whenever it is non-null.
	 */
	public String error;

	private QuestionCell questionCell;
	private QuestionProgressCell questionProgressCell;
	private QuestionAssignCell questionAssignCell;

	/**
	 * Always true for callers; notifyObservers() reads its own changed flag instead, so execNotify()
	 * sets that flag first.
	 */
	public boolean hasChanged() {
		return true;
	}

	@Override
	public String toString() {
		return error == null ? "接口返回数据正确!" : error;
	}

	public void execNotify() {
		setChanged();
		notifyObservers(); // 通知Observer们去更新界面UI
	}

	public void setQuestionCell(QuestionCell questionCell) {
		this.questionCell = questionCell;
	}

	public void setQuestionProgressCell(QuestionProgressCell questionProgressCell) {
		this.questionProgressCell = questionProgressCell;
	}

	public void setQuestionAssignCell(QuestionAssignCell questionAssignCell) {
		this.questionAssignCell = questionAssignCell;
	}

	public float getAccuracy() {
		return questionCell != null ? questionCell.getAccuracy() : 0;
	}
	public float getAvgaccuracy() {
		return questionCell != null ? questionCell.getAvgaccuracy() : 0;
	}
	/**
	 * Passes the cell's value through unchanged, so a cell with a null prompt still yields null;
	 * the empty string covers only a missing cell.
	 */
	public String getAccuracyPrompt(){
		return questionCell != null ? questionCell.getAccuracyPrompt() : "";
	}

	public String getSituation() {
		return questionCell != null ? questionCell.getSituation() : "";
	}

	public float getProficiency() {
		return questionCell != null ? questionCell.getProficiency() : 0;
	}
	public String getProficiencyPrompt(){
		return questionCell != null ? questionCell.getProficiencyPrompt() : "";
	}
	public float getDoQuestionPercent() {
		return questionProgressCell != null ? questionProgressCell.getDoQuestionPercent() : 0;
	}

	public float getBeatPeoplepPercent() {
		return questionProgressCell != null ? questionProgressCell.getBeatPeoplepPercent() : 0;
	}

	public String getDoQuestionPercentDesc() {
		return questionProgressCell != null ? questionProgressCell.getDoQuestionPercentDesc() : "";
	}

	public float getCurrentpercent() {
		return questionAssignCell != null ? questionAssignCell.getCurrentpercent() : 0;
	}

	public String getQuestionPrompt() {
		return questionAssignCell != null ? questionAssignCell.getQuestionPrompt() : "";
	}

	/**
	 * The fallback list is new on each call, so additions to it are lost; with a cell present, the
	 * cell's own list is returned.
	 */
	public List<PieItem> getChapterPieItems() {
		return questionAssignCell != null ? questionAssignCell.getChapterPieItems() : new ArrayList<PieItem>();
	}
	public String getTimePercentState() {
		return questionAssignCell != null ? questionAssignCell.getTimePercentState() : "";
	}

}
