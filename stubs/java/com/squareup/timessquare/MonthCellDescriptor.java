package com.squareup.timessquare;

import java.util.Date;

/**
 * Stands in for android-times-square's day cell descriptor (package-private in the served
 * library): one day of a month page.
 */
public class MonthCellDescriptor {
	public enum RangeState {
		NONE
	}

	private final Date date;
	private final int value;
	private final boolean isCurrentMonth;
	private final boolean isSelectable;
	private final boolean isToday;
	private final boolean isSelected;

	/**
	 * Ignores highlighted and rangeState, which the library keeps for isHighlighted and
	 * getRangeState.
	 */
	public MonthCellDescriptor(Date date, boolean currentMonth, boolean selectable, boolean selected,
			boolean today, boolean highlighted, int value, RangeState rangeState) {
		this.date = date;
		this.isCurrentMonth = currentMonth;
		this.isSelectable = selectable;
		this.isSelected = selected;
		this.isToday = today;
		this.value = value;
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

	public boolean isToday() {
		return isToday;
	}
}
