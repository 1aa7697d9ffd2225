/*
 * StateCalculater that returns MY_STATE_NONE for every day, ignoring the calendar passed in.
 */
package com.squareup.timessquare.ex;

import java.util.Calendar;

public class DefaultStateCalculater implements StateCalculater {
	
	@Override
	public int calculater(Calendar cal) {
		// 正确与否的状态全部默认为-1
		return MyMonthCellDescriptor.MY_STATE_NONE;
	}
	
}
