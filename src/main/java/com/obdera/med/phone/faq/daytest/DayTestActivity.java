/*
 * Hosts one DayTestPager per subject in an indicator-bound pager and drives a shared one-second
 * countdown. The tick reads the remaining seconds stored in the tag of the current page's timer
 * view, decrements them, writes them back and copies them into the static remainTime. It then
 * reschedules itself on the same main-thread handler that pages use to send the date for the
 * title. A result from the calendar reloads the current page's question for the chosen day.
 */
package com.obdera.med.phone.faq.daytest;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdera.med.phone.R;
import com.obdera.med.phone.faq.indicator.BasePager;
import com.obdera.med.phone.faq.indicator.CommonIndicatorBindViewPager;
import com.obdera.med.phone.faq.ui.EssenceActivity;
import com.obdera.med.phone.faq.indicator.PublicObject;
import com.obdera.med.phone.faq.pager.DayTestPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 每日一题: 我的每个科目一页(DayTestPager), 作答时倒计时; 从日历选一天即打开那天的题.
 */
public class DayTestActivity extends Activity {
	/** 服务器的今天(yyyy-MM-dd), 首次加载时记下; 不能翻到它之后 */
	public static String CURRENT_DATE;
	/** 本题剩余的作答秒数 */
	public static int remainTime;
	/**
	 * Request code for the calendar; onActivityResult acts only on this code.
	 */
	private static final int TO_CALENDAR = 11211;

	private CommonIndicatorBindViewPager indicator;
	private TextView title;

	private final Handler dateHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Pages send message 1 with the date as obj to update the title.
			if (msg.what == 1 && msg.obj != null) {
				title.setText("每日一题 " + msg.obj);
			}
		}
	};

	/** 每秒走一次当前页的倒计时(页面加载题目时把秒数放在计时控件的tag里) */
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			DayTestPager pager = current();
			// Counts down only while the page's timer runs, its answer is hidden and its tag holds
			// an Integer. Otherwise this tick does nothing, but it is still rescheduled.
			if (pager != null && !pager.isStopTimeCounter() && !pager.isShowAnswer()
					&& pager.getTimeCounter().getTag() instanceof Integer) {
				int left = (Integer) pager.getTimeCounter().getTag();
				// Stops at zero. Example: a tag of 75 becomes 74 and is shown as 01:14.
				remainTime = Math.max(0, left - 1);
				pager.getTimeCounter().setTag(remainTime);
				pager.getTimeCounter().setText(String.format(Locale.US, "%02d:%02d", remainTime / 60, remainTime % 60));
			}
			// Reposts itself so it runs about once a second until onDestroy removes it.
			dateHandler.postDelayed(this, 1000);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.day_test_host);
		title = (TextView) findViewById(R.id.day_test_title);
		findViewById(R.id.day_test_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		List<PublicObject> subjects = EssenceActivity.mySubjects();
		if (subjects.isEmpty()) {
			findViewById(R.id.day_test_empty).setVisibility(View.VISIBLE);
			// With no subjects, the tick never starts and indicator stays null, so current()
			// returns null.
			return;
		}
		List<BasePager> pages = new ArrayList<BasePager>();
		for (PublicObject subject : subjects) {
			pages.add(new DayTestPager(this, subject, dateHandler));
		}
		indicator = new CommonIndicatorBindViewPager(this, pages, subjects);
		((ViewGroup) findViewById(R.id.day_test_body)).addView(indicator.getRootView());
		dateHandler.postDelayed(tick, 1000);
	}

	private DayTestPager current() {
		return indicator == null ? null : (DayTestPager) indicator.getPages().get(indicator.getCurrentPosition());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == TO_CALENDAR && resultCode == RESULT_OK && data != null) {
			// The countdown is re-enabled before the selected day's question is loaded.
			current().setStopTimeCounter(false);
			current().getDaytestQues(data.getStringExtra("date"));
		}
	}

	@Override
	protected void onDestroy() {
		// Removes the self-rescheduling tick so it stops running after the screen is destroyed.
		dateHandler.removeCallbacks(tick);
		super.onDestroy();
	}
}
