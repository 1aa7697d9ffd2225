package com.squareup.timessquare.ex;

import com.squareup.timessquare.MonthCellDescriptor;
import com.squareup.timessquare.MonthDescriptor;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Stands in for the calendar fork's helper: the six weeks of day cells of a month page, each
 * marked by the StateCalculater. Days after today are not selectable.
 */
public class CalendarHelper {
	private StateCalculater stateCalculater = new DefaultStateCalculater();

	public void setStateCalculater(StateCalculater stateCalculater) {
		this.stateCalculater = stateCalculater;
	}

	public List<List<MonthCellDescriptor>> getMonthCells(MonthDescriptor month, Calendar today) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(month.getDate());
		cal.set(Calendar.DAY_OF_MONTH, 1);
		int offset = cal.get(Calendar.DAY_OF_WEEK) - cal.getFirstDayOfWeek();
		cal.add(Calendar.DATE, offset < 0 ? -(offset + 7) : -offset);
		Calendar now = Calendar.getInstance();
		List<List<MonthCellDescriptor>> cells = new ArrayList<List<MonthCellDescriptor>>();
		for (int week = 0; week < 6; week++) {
			List<MonthCellDescriptor> days = new ArrayList<MonthCellDescriptor>();
			for (int i = 0; i < 7; i++) {
				boolean currentMonth = cal.get(Calendar.MONTH) == month.getMonth();
				boolean isToday = cal.get(Calendar.YEAR) == now.get(Calendar.YEAR)
						&& cal.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
				boolean selectable = currentMonth && (isToday || cal.before(now));
				days.add(new MyMonthCellDescriptor(cal.getTime(), currentMonth, selectable, false, isToday, false,
						cal.get(Calendar.DAY_OF_MONTH), MonthCellDescriptor.RangeState.NONE,
						stateCalculater.calculater((Calendar) cal.clone())));
				cal.add(Calendar.DATE, 1);
			}
			cells.add(days);
		}
		return cells;
	}
}
