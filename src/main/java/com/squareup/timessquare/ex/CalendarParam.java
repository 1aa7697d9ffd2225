/*
 * Styling options for the calendar pages: colour resource ids and their resolved colours, date
 * formats, cell selectors, a header flag and typefaces. The constructor keeps the context's
 * Resources so each colour setter can turn its id into a colour int immediately.
 * CalendarPageAdapter reads the public fields directly when it builds a page. The other setters
 * store their values unchanged, and null typefaces are passed on as they are.
 */
package com.squareup.timessquare.ex;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;

import com.obdera.med.phone.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class CalendarParam {
	/**
	 * Resource ids stay private; callers read only the resolved colour ints below.
	 */
	private int dividerColorResId = R.color.cal_divider;
	private int titleTextColorResId = R.color.calendar_text_active;
	private int headerTextColorResId = R.color.calendar_text_active;

	/**
	 * Kept so the colour setters can resolve new ids after construction.
	 */
	private Resources res;
	public int dividerColor;
	public int titleTextColor;
	public int headerTextColor;
	/**
	 * Month titles are a four-digit year and two-digit month with Chinese literals between them.
	 * Weekday names use the EEE pattern in the default locale.
	 */
	public DateFormat monthNameFormat = new SimpleDateFormat("yyyy年MM月");
	public DateFormat weekdayNameFormat = new SimpleDateFormat("EEE");
	public int dayBackgroundResId = R.drawable.selector_my_day_bg;
	public int dayTextColorResId = R.drawable.selector_my_day_text;
	public boolean displayHeader = true;
	public Typeface titleTypeface = null;
	public Typeface dateTypeface = null;

	/**
	 * Resolves the three default colour ids at once, so the public colour fields are filled before
	 * any page is built.
	 */
	public CalendarParam(Context context) {
		res = context.getResources();
		dividerColor = res.getColor(dividerColorResId);
		titleTextColor = res.getColor(titleTextColorResId);
		headerTextColor = res.getColor(headerTextColorResId);
	}

	// 设置日历的分隔线的颜色值
	public void setDividerColorResId(int dividerColorResId) {
		// The id and its resolved colour are updated together. An unknown id throws
		// Resources.NotFoundException and leaves the old colour in place.
		this.dividerColorResId = dividerColorResId;
		dividerColor = res.getColor(dividerColorResId);
	}

	// 设置中文标题的颜色值
	public void setTitleTextColorResId(int titleTextColorResId) {
		this.titleTextColorResId = titleTextColorResId;
		titleTextColor = res.getColor(titleTextColorResId);
	}

	//设置标题的颜色值
	public void setHeaderTextColorResId(int headerTextColorResId) {
		this.headerTextColorResId = headerTextColorResId;
		headerTextColor = res.getColor(headerTextColorResId);
	}

	// 设置中文的日历名format
	public void setMonthNameFormat(DateFormat monthNameFormat) {
		// Only pages created after this call use the new format, because the adapter reads it at
		// instantiate time.
		this.monthNameFormat = monthNameFormat;
	}

	// 设置英文的星期名format
	public void setWeekdayNameFormat(DateFormat weekdayNameFormat) {
		this.weekdayNameFormat = weekdayNameFormat;
	}

	// 设置日历cell的背景selector
	public void setDayBackgroundResId(int dayBackgroundResId) {
		this.dayBackgroundResId = dayBackgroundResId;
	}

	// 设置日历cell的字体颜色selector
	public void setDayTextColorResId(int dayTextColorResId) {
		this.dayTextColorResId = dayTextColorResId;
	}

	// 是否显示星期信息
	public void setDisplayHeader(boolean displayHeader) {
		this.displayHeader = displayHeader;
	}

	// 设置标题字体样式
	public void setTitleTypeface(Typeface titleTypeface) {
		this.titleTypeface = titleTypeface;
	}

	// 设置日期字体样式
	public void setDateTypeface(Typeface dateTypeface) {
		this.dateTypeface = dateTypeface;
	}
}
