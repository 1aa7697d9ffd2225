/*
 * Month cell descriptor that adds an integer state, set at construction and changeable later, to
 * the base cell's flags and range state.
 */
package com.squareup.timessquare.ex;

import com.squareup.timessquare.MonthCellDescriptor;

import java.util.Date;

public class MyMonthCellDescriptor extends MonthCellDescriptor {
	/**
	 * Named state codes: -1 none, 0 wrong, 1 right, 2 sign. The myState field itself accepts any
	 * int.
	 */
	public static final int MY_STATE_NONE = -1;
	public static final int MY_STATE_WRONG = 0;
	public static final int MY_STATE_RIGHT = 1;
	public static final int MY_STATE_SIGN = 2;

	private int myState;

	public MyMonthCellDescriptor(Date date, boolean isCurrentMonth, boolean isSelectable,
			boolean isSelected, boolean isToday, boolean isHighlighted, int value,
			RangeState rangeState, int myState) {
		super(date, isCurrentMonth, isSelectable, isSelected, isToday, isHighlighted, value,
				rangeState);
		this.myState = myState;
	}

	public int getMyState() {
		return myState;
	}

	public void setMyState(int myState) {
		this.myState = myState;
	}
}
