/*
 * Fetches the current promotion with a Volley GET and shows its title and content. The activity
 * finishes itself on any error, on a code other than 1, and on malformed JSON. The request is
 * tagged so that onDestroy can cancel it.
 */
package com.obdera.med.phone.app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.med.phone.R;
import com.obdera.med.phone.find.FindActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠活动通知(首页登录后显示一次): 显示服务器上当前的优惠活动, 点"知道了"关闭; 没有活动时直接关闭.
 */
public class DiscountActivity extends Activity {
	private static final String TAG = "DiscountActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discount_layout);
		findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		StringRequest request = new StringRequest(FindActivity.url("DISCOUNT_INTERFACE"), new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				try {
					JSONObject json = new JSONObject(result);
					// When code is 1 the method returns early and the dialog stays open; every
					// other case falls through to finish().
					if (json.optInt("code") == 1) {
						((TextView) findViewById(R.id.title)).setText(json.getString("title"));
						((TextView) findViewById(R.id.content)).setText(json.getString("content"));
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				finish();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A network or server error closes the dialog as well, so no empty notice is left
				// on screen.
				finish();
			}
		});
		BaseApplication.getInstance().addToRequestQueue(request, TAG);
	}

	@Override
	protected void onDestroy() {
		// This cancels requests queued under the same TAG that was used when the request was
		// added.
		BaseApplication.getInstance().cancelPendingRequests(TAG);
		super.onDestroy();
	}
}
