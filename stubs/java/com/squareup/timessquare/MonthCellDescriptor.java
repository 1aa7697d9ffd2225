package com.squareup.timessquare;

import java.util.Date;

/**
 * Stands in for android-times-square's day cell descriptor (package-private in the served
 * library): one day of a month page.
 */
public class MonthCellDescriptor {
	public enum RangeState {
		NONE, FIRST, MIDDLE, LAST
	}

	private final Date date;
	private final int value;
	private final boolean isCurrentMonth;
	private final boolean isSelectable;
	private final boolean isToday;
	private final boolean isHighlighted;
	private boolean isSelected;
	private RangeState rangeState;

	public MonthCellDescriptor(Date date, boolean currentMonth, boolean selectable, boolean selected,
			boolean today, boolean highlighted, int value, RangeState rangeState) {
		this.date = date;
		this.isCurrentMonth = currentMonth;
		this.isSelectable = selectable;
		this.isSelected = selected;
		this.isToday = today;
		this.isHighlighted = highlighted;
		this.value = value;
		this.rangeState = rangeState;
	}

	public Date getDate() {
		return date;
	}

	public int getValue() {
		return value;
	}

	public boolean isCurrentMonth() {
		return isCurrentMonth;
	}

	public boolean isSelectable() {
		return isSelectable;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean selected) {
		isSelected = selected;
	}

	public boolean isToday() {
		return isToday;
	}

	public boolean isHighlighted() {
		return isHighlighted;
	}

	public RangeState getRangeState() {
		return rangeState;
	}
}
