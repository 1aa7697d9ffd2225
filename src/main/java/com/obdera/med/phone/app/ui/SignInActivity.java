package com.obdera.med.phone.app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.utils.StringUtil;
import com.obdera.frame.widget.MyToast;
import com.obdera.med.phone.R;
import com.obdera.med.phone.app.entity.SignInInfo;
import com.obdera.med.phone.app.parser.SignInParser;
import com.obdera.med.phone.find.FindActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 签到: 显示今天是否已签到和本月签到的日子, 点"签到"向服务器签到并显示得到的金币.
 */
public class SignInActivity extends Activity implements View.OnClickListener {
	public static final String TAG = "SignInActivity";
	private TextView todayView, goldView, daysView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_in_layout);
		todayView = (TextView) findViewById(R.id.today);
		goldView = (TextView) findViewById(R.id.gold);
		daysView = (TextView) findViewById(R.id.days);
		findViewById(R.id.bar_left).setOnClickListener(this);
		findViewById(R.id.sign).setOnClickListener(this);
		request("SIGN_IN_LIST_INTERFACE");
	}

	@Override
	protected void onDestroy() {
		BaseApplication.getInstance().cancelPendingRequests(TAG);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.bar_left) {
			finish();
		} else if (v.getId() == R.id.sign) {
			request("SIGN_IN_INTERFACE");
		}
	}

	private void request(final String key) {
		StringRequest request = new StringRequest(FindActivity.url(key), new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				if ("SIGN_IN_INTERFACE".equals(key)) {
					showSignIn(SignInParser.parseSignIn(result));
				} else {
					showDays(SignInParser.parse(result));
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				MyToast.show(SignInActivity.this, "网络不给力, 请稍后再试");
			}
		});
		BaseApplication.getInstance().addToRequestQueue(request, TAG);
	}

	private void showSignIn(SignInInfo info) {
		if (info.code == 1 && info.isSign) {
			goldView.setText("签到成功, 获得金币" + info.gold + "个");
			request("SIGN_IN_LIST_INTERFACE");
		} else {
			MyToast.show(this, StringUtil.isEmpty(info.msg) ? "签到失败, 请稍后再试" : info.msg);
		}
	}

	private void showDays(List<Calendar> days) {
		if (days == null) {
			MyToast.show(this, "签到信息加载失败");
			return;
		}
		Calendar today = Calendar.getInstance();
		boolean signedToday = false;
		StringBuilder text = new StringBuilder("本月已签到" + days.size() + "天");
		SimpleDateFormat format = new SimpleDateFormat("M月d日", Locale.CHINA);
		for (Calendar day : days) {
			signedToday |= day.get(Calendar.YEAR) == today.get(Calendar.YEAR)
					&& day.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
			text.append('\n').append(format.format(day.getTime()));
		}
		todayView.setText(signedToday ? "今天已签到" : "今天还没有签到");
		daysView.setText(text);
	}
}
