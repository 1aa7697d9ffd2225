package com.squareup.timessquare;

import java.util.Date;

/**
 * Stands in for android-times-square's month descriptor (package-private in the served library):
 * the month shown on one calendar page.
 */
public class MonthDescriptor {
	private final int month;
	private final Date date;
	private final String label;

	public MonthDescriptor(int month, int year, Date date, String label) {
		this.month = month;
		this.date = date;
		this.label = label;
	}

	public int getMonth() {
		return month;
	}

	public Date getDate() {
		return date;
	}

	public String getLabel() {
		return label;
	}
}
