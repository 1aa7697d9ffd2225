/*
 * Serializable option, so it is stored together with its QuestionItem by QuestionCacheStore.
 */
package com.obdera.med.phone.exam.entity;

import java.io.Serializable;

/**
 * 题目选项 model: 选项内容, 选项值(A/B/...), 顺序, 显示状态(0 未选, 3 已选)
 */
public class Option implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	// 选项内容
	private String option;
	// 选项值
	private String value;
	// 选中状态
	private int status;
	// 顺序
	private int sequence;

	public void setId(int id) {
		this.id = id;
	}

	public String getOption() {
		return option;
	}

	public void setOption(String option) {
		this.option = option;
	}

	/**
	 * Shown before the option text as value + "." + option, parsed as HTML.
	 */
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * The review pager tracks choices by list index in the activity's map, not through this field.
	 */
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getSequence() {
		return sequence;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}
}
