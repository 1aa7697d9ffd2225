/*
 * Shows exam news as one InfoPager per subscribed subject, under an indicator tab bar. onCreate
 * clears the stored subscription string and fetches the logged-in user's subscriptions.
 * NewsSubscribeReq writes them to Preference while parsing, so the success listener only calls
 * showPages, which reads them back through NewsUtil. shown records the subject string the current
 * pages were built from. onResume rebuilds the pages only when the stored list is non-empty and
 * that string has changed, for example after the user edits subscriptions on the subscribe screen.
 */
package com.obdera.med.phone.user.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.MD5;
import com.obdera.frame.extra.BaseConfig;
import com.obdera.frame.utils.DateUtil;
import com.obdera.med.phone.R;
import com.obdera.med.phone.app.config.Preference;
import com.obdera.med.phone.app.entity.PageExtra;
import com.obdera.med.phone.app.entity.Topic;
import com.obdera.med.phone.app.ui.LoginActivity;
import com.obdera.med.phone.faq.indicator.BasePager;
import com.obdera.med.phone.faq.indicator.CommonIndicatorBindViewPager;
import com.obdera.med.phone.faq.indicator.PublicObject;
import com.obdera.med.phone.user.request.NewsSubscribeReq;
import com.obdera.med.phone.user.util.NewsUtil;
import com.obdera.med.phone.user.view.LoadErrLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 考试资讯: 每个订阅的科目一页InfoPager, 上方是科目标签. 打开时先向服务器取登录用户的订阅;
 * 从订阅页回来时按新的订阅重建各页.
 */
public class InfoActivity extends Activity {
	private ViewGroup body;
	private LoadErrLayout empty;
	/** 当前的科目页签和各页 */
	private CommonIndicatorBindViewPager indicator;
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
		body = (ViewGroup) findViewById(R.id.info_body);
		empty = (LoadErrLayout) findViewById(R.id.info_empty);
		empty.setErrText("您还没有订阅科目");
		empty.setRetryText("去订阅");
		empty.onRetry(subscribe);
		// 存下的订阅不分用户: 先清掉, 等服务器给出登录用户的
		Preference.getInstance_2().writeNewsSubScribe("");
		loadSubscriptions();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!NewsUtil.getSubList().isEmpty() && !NewsUtil.getSubScribeSubjets().equals(shown)) {
			showPages();
		}
	}

	/** 向服务器取订阅的科目(存入首选项)再建页 */
	private void loadSubscriptions() {
		String time = DateUtil.getString(new Date());
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", PageExtra.getUid());
		params.put("time", time);
		// pkey is the MD5 of uid, time and the configured key. time must be the same string sent
		// as the "time" parameter.
		params.put("pkey", MD5.getMD5(PageExtra.getUid() + time
				+ BaseConfig.getInstance().getConfig().getProperty("PERSONAL_KEY3")));
		BaseApplication.getInstance().addToRequestQueue(new NewsSubscribeReq(params, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On failure the empty layout shows the retry text, but its button still opens the
				// subscribe screen as set up in onCreate.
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
		// shown is recorded before the rebuild, so onResume compares against the string these
		// pages come from.
		shown = NewsUtil.getSubScribeSubjets();
		// The previous tab bar is removed first, so body never holds two indicators.
		if (indicator != null) {
			body.removeView(indicator.getRootView());
			indicator = null;
		}
		List<PublicObject> subjects = new ArrayList<PublicObject>();
		List<BasePager> pages = new ArrayList<BasePager>();
		for (Topic topic : NewsUtil.getSubSubject()) {
			PublicObject subject = new PublicObject();
			subject.setSubjectID(topic.getCourseID());
			subject.setSubjectName(topic.getCourseName());
			subjects.add(subject);
			pages.add(new InfoPager(this, subject));
		}
		// The empty layout is shown exactly when no subject produced a page.
		empty.onErr(pages.isEmpty());
		if (!pages.isEmpty()) {
			indicator = new CommonIndicatorBindViewPager(this, pages, subjects);
			// The indicator is inserted at index 0, ahead of body's other children.
			body.addView(indicator.getRootView(), 0);
		}
	}
}
