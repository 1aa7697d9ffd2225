package com.squareup.timessquare;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.timessquare.ex.MyMonthCellDescriptor;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * Stands in for android-times-square's month view: a month title, a weekday header and a grid of
 * day cells, built in code. Days outside the month are blank, selectable days are clickable and
 * reported to the Listener; a MyMonthCellDescriptor's mark is shown under the day number
 * (right, wrong or signed).
 */
public class MonthView extends LinearLayout {
	public interface Listener {
		void handleClick(MonthCellDescriptor cell);
	}

	private Listener listener;
	private TextView title;
	private LinearLayout grid;
	private int dividerColor, dayBackgroundResId, dayTextColorResId;

	public MonthView(Context context) {
		super(context);
	}

	public static MonthView create(ViewGroup parent, LayoutInflater inflater, DateFormat weekdayNameFormat,
			Listener listener, Calendar today, int dividerColor, int dayBackgroundResId, int dayTextColorResId,
			int titleTextColor, boolean displayHeader, int headerTextColor) {
		MonthView view = new MonthView(inflater.getContext());
		view.setOrientation(VERTICAL);
		view.listener = listener;
		view.dividerColor = dividerColor;
		view.dayBackgroundResId = dayBackgroundResId;
		view.dayTextColorResId = dayTextColorResId;
		view.title = new TextView(inflater.getContext());
		view.title.setGravity(Gravity.CENTER);
		view.title.setTextColor(titleTextColor);
		view.title.setTextSize(18);
		view.title.setPadding(0, 16, 0, 16);
		view.addView(view.title);
		if (displayHeader) {
			LinearLayout header = view.row();
			Calendar day = (Calendar) today.clone();
			for (int i = 0; i < 7; i++) {
				day.set(Calendar.DAY_OF_WEEK, day.getFirstDayOfWeek() + i);
				TextView name = view.cell(weekdayNameFormat.format(day.getTime()));
				name.setTextColor(headerTextColor);
				header.addView(name);
			}
		}
		view.grid = new LinearLayout(inflater.getContext());
		view.grid.setOrientation(VERTICAL);
		view.grid.setBackgroundColor(dividerColor);
		view.addView(view.grid);
		return view;
	}

	private LinearLayout row() {
		LinearLayout row = new LinearLayout(getContext());
		addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		return row;
	}

	private TextView cell(String text) {
		TextView cell = new TextView(getContext());
		cell.setGravity(Gravity.CENTER);
		cell.setText(text);
		cell.setPadding(0, 12, 0, 12);
		cell.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return cell;
	}

	public void init(MonthDescriptor month, List<List<MonthCellDescriptor>> cells, boolean displayOnly,
			Typeface titleTypeface, Typeface dateTypeface) {
		title.setText(month.getLabel());
		if (titleTypeface != null) {
			title.setTypeface(titleTypeface);
		}
		grid.removeAllViews();
		ColorStateList textColors = getResources().getColorStateList(dayTextColorResId);
		for (List<MonthCellDescriptor> week : cells) {
			LinearLayout row = new LinearLayout(getContext());
			for (final MonthCellDescriptor cell : week) {
				// Days outside the month are blank here, while the library prints every cell's
				// number and only disables the out-of-month cells.
				TextView day = cell(cell.isCurrentMonth() ? mark(cell) : "");
				LayoutParams params = (LayoutParams) day.getLayoutParams();
				params.setMargins(0, 0, 1, 1);
				day.setBackgroundResource(dayBackgroundResId);
				day.setTextColor(textColors);
				if (dateTypeface != null) {
					day.setTypeface(dateTypeface);
				}
				day.setEnabled(cell.isCurrentMonth() && cell.isSelectable());
				// Today is drawn as selected here; the library keeps today as a state of its own
				// and selects only selected cells.
				day.setSelected(cell.isSelected() || cell.isToday());
				// Only enabled cells get a click listener here, while the library makes every cell
				// clickable unless displayOnly and lets the listener decide.
				if (!displayOnly && day.isEnabled()) {
					day.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (listener != null) {
								listener.handleClick(cell);
							}
						}
					});
				}
				row.addView(day);
			}
			grid.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	/** The day number, with the mark of a right, wrong or signed day under it. */
	private static String mark(MonthCellDescriptor cell) {
		String day = String.valueOf(cell.getValue());
		if (!(cell instanceof MyMonthCellDescriptor)) {
			return day;
		}
		switch (((MyMonthCellDescriptor) cell).getMyState()) {
		case MyMonthCellDescriptor.MY_STATE_RIGHT:
			return day + "\n对";
		case MyMonthCellDescriptor.MY_STATE_WRONG:
			return day + "\n错";
		case MyMonthCellDescriptor.MY_STATE_SIGN:
			return day + "\n签";
		default:
			return day;
		}
	}
}
