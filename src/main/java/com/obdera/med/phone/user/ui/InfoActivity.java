package com.obdera.med.phone.user.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.MD5;
import com.obdera.frame.extra.BaseConfig;
import com.obdera.frame.utils.DateUtil;
import com.obdera.med.phone.R;
import com.obdera.med.phone.app.entity.PageExtra;
import com.obdera.med.phone.app.entity.Topic;
import com.obdera.med.phone.app.ui.LoginActivity;
import com.obdera.med.phone.faq.indicator.PublicObject;
import com.obdera.med.phone.user.request.NewsSubcribeReq;
import com.obdera.med.phone.user.util.NewsUtil;
import com.obdera.med.phone.user.view.LoadErrLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 考试资讯: 每个订阅的科目一页InfoPager, 上方是科目标签. 还没有订阅信息时先向服务器取;
 * 从订阅页回来时按新的订阅重建各页.
 */
public class InfoActivity extends Activity {
	private ViewPager viewPager;
	private LinearLayout tabs;
	private LoadErrLayout empty;
	private final List<InfoPager> pages = new ArrayList<InfoPager>();
	/** 当前各页对应的订阅科目 */
	private String shown;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!PageExtra.isLogin()) {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			return;
		}
		setContentView(R.layout.info_activity);
		((TextView) findViewById(R.id.title)).setText("考试资讯");
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		View.OnClickListener subscribe = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(InfoActivity.this, NewsSubscribeActivity.class));
			}
		};
		findViewById(R.id.subscribe).setOnClickListener(subscribe);
		tabs = (LinearLayout) findViewById(R.id.info_tabs);
		empty = (LoadErrLayout) findViewById(R.id.info_empty);
		empty.setErrText("您还没有订阅科目");
		empty.setRetryText("去订阅");
		empty.onRetry(subscribe);
		viewPager = (ViewPager) findViewById(R.id.info_pager);
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
				pages.get(position).getNetData();
			}
		});
		if (NewsUtil.getSubList().isEmpty()) {
			loadSubscriptions();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!NewsUtil.getSubList().isEmpty() && !NewsUtil.getSubScribeSubjets().equals(shown)) {
			showPages();
		}
	}

	/** 第一次进入: 向服务器取订阅的科目(存入首选项)再建页 */
	private void loadSubscriptions() {
		String time = DateUtil.getString(new Date());
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", PageExtra.getUid());
		params.put("time", time);
		params.put("pkey", MD5.getMD5(PageExtra.getUid() + time
				+ BaseConfig.getInstance().getConfig().getProperty("PERSONAL_KEY3")));
		BaseApplication.getInstance().addToRequestQueue(new NewsSubcribeReq(params, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				empty.setErrText(getString(R.string.global_loading_error_retry));
				empty.onErr(true);
			}
		}, new Response.Listener<List<Topic>>() {
			@Override
			public void onResponse(List<Topic> response) {
				showPages();
			}
		}), "InfoActivity");
	}

	private void showPages() {
		shown = NewsUtil.getSubScribeSubjets();
		pages.clear();
		tabs.removeAllViews();
		for (Topic topic : NewsUtil.getSubSubject()) {
			PublicObject subject = new PublicObject();
			subject.setSubjectID(topic.getCourseID());
			subject.setSubjectName(topic.getCourseName());
			pages.add(new InfoPager(this, subject));
			addTab(topic.getCourseName(), pages.size() - 1);
		}
		empty.onErr(pages.isEmpty());
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View page = pages.get(position).getRootView();
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		if (!pages.isEmpty()) {
			selectTab(0);
			pages.get(0).getNetData();
		}
	}

	private void addTab(String name, final int position) {
		TextView tab = new TextView(this);
		tab.setText(name);
		tab.setGravity(Gravity.CENTER);
		tab.setPadding(30, 0, 30, 0);
		tab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(position);
			}
		});
		tabs.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
	}

	private void selectTab(int position) {
		for (int i = 0; i < tabs.getChildCount(); i++) {
			((TextView) tabs.getChildAt(i)).setTextColor(getResources().getColor(
					i == position ? R.color.title_bg : R.color.tab_text));
		}
	}
}
