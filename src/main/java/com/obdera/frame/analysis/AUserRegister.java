/*
 * Reports a newly registered user to the analysis service. The upload method fills the POST
 * parameters of a string request, signs them with an MD5 key and hands the request to the
 * application's Volley queue, whose listeners only log the outcome.
 */
package com.obdera.frame.analysis;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequestWithBody;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.constant.API;
import com.obdera.frame.crypto.MD5;
import com.obdera.frame.log.Logger;
import com.obdera.frame.utils.DateUtil;
import com.obdera.frame.utils.NetUtil;
import com.obdera.frame.utils.PhoneUtil;

import java.util.Date;
import java.util.Map;

/**
 * 统计注册用户的信息
 * 
 */
public class AUserRegister implements API {
	private static final String TAG = "AUserRegister";
	private final String API = "/user/insertUser.shtm";

	private Context context;

	public AUserRegister(Context context) {
		this.context = context;
	}

	/**
	 * 上传注册信息
	 * <ul>
	 * <li>注册用户的UID</li>
	 * <li>用户通行证ID</li>
	 * </ul>
	 * 
	 * 
	 * */
	public void upload(String... infos) {
		// infos must hold the user id at index 0 and the member id at index 1; with fewer elements
		// the method throws inside the try, and the catch only logs it.
		if (context == null || infos == null) {
			return;
		}
		try {
			if (context == null) {
				return;
			}
			if (!NetUtil.detectAvailable(context)) {
				return;
			}

			final String url = "http://manage.mobile.example/analysisApi/user/insertUser.shtm";
			StringRequestWithBody request = new StringRequestWithBody(
					url, new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							Logger.i(TAG, "提交注册用户成功：" + response);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Logger.e(TAG, "提交注册用户失败：" + error.toString());
						}
					});
			Map<String, String> params = request.getParams();
			// One time value feeds both the time parameter and the signature below.
			String time = DateUtil.getDateString(new Date());
			params.put("time", time);
			String uid = infos[0];
			String channelID = PhoneUtil.getChannelID(context);
			String appKey = PhoneUtil.getAppKey(context);
			params.put("appKey", appKey);
			params.put("uid", uid);
			params.put("memberid", infos[1]);
			params.put("channelID", channelID);
			// pkey=MD5(UID+channelID+appKey+time+encryptKey)
			String pkey = uid + channelID + appKey + time + "YOUR_ANALYSIS_KEY";
			// The signature input is uid, channelID, appKey, time and a fixed key concatenated in
			// that order; reordering or changing any part changes the digest.
			pkey = MD5.getMD5(pkey);
			params.put("pkey", pkey);
			BaseApplication.getInstance().addToRequestQueue(request, TAG);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(TAG, "提交用户购课失败" + e.toString());
		}
	}

}
