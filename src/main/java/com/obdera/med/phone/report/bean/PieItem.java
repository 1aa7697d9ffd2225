/*
 * Serializable description of one pie-chart slice: a color string, label text, sweep and start
 * angles, and a drawing-finished flag. The three-argument constructor sets color, text and sweep;
 * startAngle and isDrawFinish keep their defaults for the caller to set.
 */
package com.obdera.med.phone.report.bean;

import java.io.Serializable;

/**
 * 课程详情对应的Bean
 */
public class PieItem implements Serializable {

	private static final long serialVersionUID = -547839057105993240L;

	public static final String RED = "#ED545B";
	public static final String YELLOW = "#FEC11C";
	public static final String BLUE = "#2F9FD8";

	/**
	 * 占比
	 */
	private float unit = ((float) 360 / (float) 100);
	public float sweepAngle = 0;
	/**
	 * 动画起始点
	 */
	public float startAngle = 0;
	/**
	 * 颜色
	 * 
	 * @see {@link PieItem#RED}
	 * @see {@link PieItem#BLUE}
	 * @see {@link PieItem#YELLOW}
	 */
	public String color;
	/**
	 * 具体描述
	 */
	public String text;
	/**
	 * 动画完成标识
	 */
	public boolean isDrawFinish;

	public PieItem() {

	}

	public PieItem(String color, String text, float sweepAngle) {
		super();
		this.color = color;
		this.text = text;
		this.sweepAngle = sweepAngle;
	}
}
