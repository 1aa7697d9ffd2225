/*
 * Practice calendar for the daily question. On create it requests the user's records from the
 * first day of the month eleven months back through today. It then fills a pager of twelve month
 * pages and opens the last one. Each day cell's state comes from the first record whose time
 * starts with that date, and tapping a day returns it as a yyyy-MM-dd result.
 */
package com.obdera.med.phone.faq.daytest;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.widget.MyToast;
import com.obdera.med.phone.R;
import com.obdera.med.phone.app.entity.PageExtra;
import com.obdera.med.phone.faq.task.GetCalendarRecordRequest;
import com.obdera.med.phone.faq.util.FaqApiUtil;
import com.squareup.timessquare.MonthCellDescriptor;
import com.squareup.timessquare.MonthView;
import com.squareup.timessquare.ex.CalendarPageAdapter;
import com.squareup.timessquare.ex.MyMonthCellDescriptor;
import com.squareup.timessquare.ex.StateCalculater;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 练习日历: 按月翻页(最后一页是本月), 标出每天每日一题答对、答错; 点一天就回到那天的题.
 * 附subjectid, subjectname(和当前的题question); 结果带"date"(yyyy-MM-dd).
 */
public class CalendarActivity extends Activity {
	private static final int MONTHS = 12;
	/**
	 * Locale.US keeps the digits ASCII, so the formatted dates can be matched as string prefixes
	 * of record times.
	 */
	private final SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	private ViewPager pager;
	private List<DayInfo> records;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar_activity);
		pager = (ViewPager) findViewById(R.id.calendar_pager);
		String subjectName = getIntent().getStringExtra("subjectname");
		if (subjectName != null) {
			((TextView) findViewById(R.id.calendar_title)).setText(subjectName);
		}
		findViewById(R.id.calendar_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Calendar start = Calendar.getInstance();
		// Example: in month 6 this moves back 11 months to month 7 of the previous year, then to
		// its 1st. The range therefore covers twelve calendar months, including the current one.
		start.add(Calendar.MONTH, 1 - MONTHS);
		start.set(Calendar.DAY_OF_MONTH, 1);
		String url = new FaqApiUtil().getDayTestCalendarRecord(this, getIntent().getStringExtra("subjectid"),
				PageExtra.getUid(), day.format(start.getTime()), day.format(Calendar.getInstance().getTime()));
		BaseApplication.getInstance().addToRequestQueue(new GetCalendarRecordRequest(url, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				MyToast.showAtCenter(CalendarActivity.this, "获取练习记录失败");
				// A failed request still shows the calendar, with every day in the empty state.
				show();
			}
		}, new Response.Listener<List<DayInfo>>() {
			@Override
			public void onResponse(List<DayInfo> response) {
				records = response;
				show();
			}
		}, this));
	}

	private void show() {
		StateCalculater state = new StateCalculater() {
			@Override
			public int calculater(Calendar cal) {
				String date = day.format(cal.getTime());
				// records is null until a successful response arrives; in that case every cell
				// gets the empty state.
				if (records != null) {
					for (DayInfo info : records) {
						// Linear scan for each cell; if a day has several records, the first match
						// wins.
						if (info.getTime() != null && info.getTime().startsWith(date)) {
							// isRight "1" maps to the right state and "0" to the wrong state; any
							// other value, including null, gets MY_STATE_SIGN.
							return "1".equals(info.getIsRight()) ? MyMonthCellDescriptor.MY_STATE_RIGHT
									: "0".equals(info.getIsRight()) ? MyMonthCellDescriptor.MY_STATE_WRONG
											: MyMonthCellDescriptor.MY_STATE_SIGN;
						}
					}
				}
				return MyMonthCellDescriptor.MY_STATE_NONE;
			}
		};
		pager.setAdapter(new CalendarPageAdapter(this, null, state, MONTHS, new MonthView.Listener() {
			@Override
			public void handleClick(MonthCellDescriptor cell) {
				setResult(RESULT_OK, new Intent().putExtra("date", day.format(cell.getDate())));
				finish();
			}
		}));
		// The last page is the current month.
		pager.setCurrentItem(MONTHS - 1);
	}
}
