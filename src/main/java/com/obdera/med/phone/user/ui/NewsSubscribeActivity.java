/*
 * Lets the user tick subjects to subscribe to news. The screen first shows the locally stored
 * list. It then requests the server's list, which NewsSubscribeReq also saves, and redraws with
 * it. Each tick updates NewsUtil's stored subscriptions and sends the whole resulting subject-ID
 * string with SubscribeReq. The outcome only shows a toast.
 */
package com.obdera.med.phone.user.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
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
import com.obdera.med.phone.app.util.ToastMaker;
import com.obdera.med.phone.user.adapter.SubscriptionAdapter;
import com.obdera.med.phone.user.request.NewsSubscribeReq;
import com.obdera.med.phone.user.request.SubscribeReq;
import com.obdera.med.phone.user.util.NewsUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 资讯订阅: 列出可订阅的科目(勾选为已订阅), 每次勾选即保存并把订阅的科目提交给服务器.
 */
public class NewsSubscribeActivity extends Activity {
	private static final String TAG = "NewsSubscribeActivity";
	private ListView listView;
	/**
	 * The list the current adapter shows. show replaces it together with the adapter, so click
	 * positions always index the list that was rendered.
	 */
	private List<Topic> topics;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_subscribe_activity);
		((TextView) findViewById(R.id.title)).setText("订阅科目");
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView = (ListView) findViewById(R.id.subscribe_list);
		// The stored list is shown at once, so the screen is usable before the network reply
		// arrives.
		show(NewsUtil.getSubList());
		BaseApplication.getInstance().addToRequestQueue(new NewsSubscribeReq(params(), new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ToastMaker.makeToast(NewsSubscribeActivity.this, ToastMaker.ToastType.WARNING, R.string.global_loading_error_retry);
			}
		}, new Response.Listener<List<Topic>>() {
			@Override
			public void onResponse(List<Topic> response) {
				show(response);
			}
		}), TAG);
	}

	private void show(List<Topic> list) {
		topics = list;
		SubscriptionAdapter adapter = new SubscriptionAdapter(this, topics, PageExtra.getUid());
		adapter.setOnCheckClickListener(new SubscriptionAdapter.OnCheckBoxClickListener() {
			@Override
			public void onClick(int position, boolean isCheck) {
				// The stored subscriptions are changed first, so getSubScribeSubjets inside
				// subscribe already includes this tick.
				NewsUtil.modifySub(topics.get(position).getCourseID());
				subscribe();
			}
		});
		listView.setAdapter(adapter);
	}

	/** 把勾选的科目提交给服务器 */
	private void subscribe() {
		Map<String, String> params = params();
		// subjectIDs carries the full set of subscribed subjects, not just the one that changed.
		params.put("subjectIDs", NewsUtil.getSubScribeSubjets());
		BaseApplication.getInstance().addToRequestQueue(new SubscribeReq(params, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ToastMaker.makeToast(NewsSubscribeActivity.this, ToastMaker.ToastType.ERR, "订阅失败，请稍后重试");
			}
		}, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				ToastMaker.makeToast(NewsSubscribeActivity.this, ToastMaker.ToastType.SUCC, "订阅成功");
			}
		}), TAG);
	}

	/** uid, time和校验串pkey = md5(uid+time+PERSONAL_KEY3) */
	private static Map<String, String> params() {
		String time = DateUtil.getString(new Date());
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", PageExtra.getUid());
		params.put("time", time);
		params.put("pkey", MD5.getMD5(PageExtra.getUid() + time
				+ BaseConfig.getInstance().getConfig().getProperty("PERSONAL_KEY3")));
		return params;
	}
}
