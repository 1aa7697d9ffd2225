/*
 * Pager adapter whose pages are month views counted back from the current month. Each position
 * becomes a month offset from today, with the last position being the current month and earlier
 * positions earlier months. A page builds a MonthDescriptor for its month and asks CalendarHelper,
 * which carries the supplied StateCalculater, for the cell grid. It then initialises a MonthView
 * with styling read from CalendarParam. Pages are built fresh on each instantiate call and removed
 * from the container on destroy.
 */
package com.squareup.timessquare.ex;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.timessquare.MonthDescriptor;
import com.squareup.timessquare.MonthView;

import java.util.Calendar;
import java.util.Date;

/**
 * 根据传递参数动态的生成PageView中的cell个数.
 */
public class CalendarPageAdapter extends PagerAdapter {
	private CalendarHelper mHelper;//帮助类
    private int mCount;//cell个数
	private LayoutInflater mInflater;
	private CalendarParam mParam;

	/**
	 * Holds only the offset of the most recently instantiated page; it starts at -1 and is
	 * overwritten on each call.
	 */
	private int mAddMonth = -1;
	private int mBeginIten;
	private boolean isDisplayOnly = false;
	
	private MonthView.Listener mListener;

	public CalendarPageAdapter(Context context, CalendarParam param, StateCalculater stateCalculater, int itemCount,
			MonthView.Listener listener) {
		mHelper = new CalendarHelper();
		mHelper.setStateCalculater(stateCalculater);
		
		// With no param, the default colours and formats are loaded from the context's resources.
		if (param == null)
			mParam = new CalendarParam(context);
		else
			mParam = param;

		mInflater = LayoutInflater.from(context);
		mCount = itemCount;
		// With itemCount 12, position 11 maps to a month offset of 0.
		mBeginIten = mCount - 1;// 默认定位在cell个数的末尾

		mListener = listener;
	}
	
	public CalendarPageAdapter(Context context, StateCalculater stateCalculater, int itemCount) {
		this(context, null, stateCalculater, itemCount, null);
	}

	@Override
	public int getCount() {
		return mCount;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(((View) object));
	}

	@Override
	public View instantiateItem(ViewGroup container, int position) {
		// The offset is zero or negative. For example, with mCount 12, position 9 gives 9 - 11 =
		// -3, three months before today.
		mAddMonth = position - mBeginIten;
		Log.v("love",String.format("mBeginIten=%d,position=%d", mBeginIten,position));

		Calendar today = Calendar.getInstance();
		// today keeps the current day of month, and Calendar.add clamps it when the target month
		// is shorter, so 31 March minus one month lands on the last day of February.
		today.add(Calendar.MONTH, mAddMonth);
		
		// 构造月描述器
		Date date = today.getTime();
		MonthDescriptor monthDes = new MonthDescriptor(today.get(Calendar.MONTH), today.get(Calendar.YEAR), date, mParam.monthNameFormat.format(date));
		MonthView view = MonthView.create(null, mInflater, mParam.weekdayNameFormat, mListener, today, 
				mParam.dividerColor, mParam.dayBackgroundResId, mParam.dayTextColorResId, mParam.titleTextColor,
				mParam.displayHeader, mParam.headerTextColor);
		// isDisplayOnly is read at instantiate time, so setDisplayOnly affects only pages created
		// afterwards.
		view.init(monthDes, mHelper.getMonthCells(monthDes, today), isDisplayOnly, mParam.titleTypeface, mParam.dateTypeface);

		container.addView(view);
		return view;
	}
	
	public void setDisplayOnly(boolean isDisplayOnly) {
		this.isDisplayOnly = isDisplayOnly;
	}
}
