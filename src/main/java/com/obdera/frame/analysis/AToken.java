/*
 * Sends one GET request that links a user id to this device through the shared Volley queue,
 * tagged AToken; the outcome is only logged and nothing is retried.
 */
package com.obdera.frame.analysis;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.constant.RequestType;
import com.obdera.frame.extra.RequestApi;
import com.obdera.frame.log.Logger;
import com.obdera.frame.model.Arg;
import com.obdera.frame.utils.NetUtil;

/**
 * 上传设备的推送token(appkey_androidid)和用户的对应关系.
 */
public class AToken {
	private static final String TAG = "AToken";

	private Context context;

	public AToken(Context context) {
		this.context = context;
	}

	public void upload(String uid) {
		// Skips silently without a context, a uid or a network.
		if (context == null || TextUtils.isEmpty(uid) || !NetUtil.detectAvailable(context)) {
			return;
		}
		RequestType requestType = RequestType.REQUEST_TOKEN;
		// The uid goes in as arg1 on the enum constant itself, which must be set right before
		// getRequestUrl builds the address from it.
		requestType.arg = new Arg.Builder().arg1(uid).builderArg();
		String url = new RequestApi(context).getRequestUrl(requestType);
		StringRequest request = new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Logger.i(TAG, "上传token成功：" + response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.e(TAG, "上传token失败：" + error.toString());
			}
		});
		BaseApplication.getInstance().addToRequestQueue(request, TAG);
	}
}
