/*
 * Fetches a signed Alipay order string for a user and an amount from the server and hands it to
 * the pay module. getSign requests the sign URL, and the response listener runs the body through
 * parseSign. parseSign reduces the body to a map that holds a normalised "code" of "1" or "0" and,
 * on success, the "signBack" value. Only code "1" passes signBack to sendSucMsg; anything else, or
 * a Volley error, calls sendFalMsg.
 */
package com.obdera.med.phone.shopping.impl;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.med.phone.shopping.api.Api;
import com.obdera.pay.v2.AliPayer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：实现AliPayer中的IAliPay接口,获取支付宝需要的签名，
 * 并且在获取签名成功/失败的回调中调用AliPayer中的EventHandler
 * 相应的sendSucMsg/FalMsg()方法
 */
public class AliPayImpl implements AliPayer.IAliPay {

	private String orderMoneyStr;
	private String uid;

	/**
	 * @param uid 用户Id
	 * @param orderMoneyStr 订单金额
	 */
	public AliPayImpl(String uid, String orderMoneyStr) {
		this.uid = uid;
		this.orderMoneyStr = orderMoneyStr;
	}

	@Override
	public void getSign(final AliPayer.EventHandler handler) {
		String url = Api.getSignUrl(uid, orderMoneyStr, 2);
		Log.v("Alipay", url == null ? "" : url);
		Request<String> request = new StringRequest(url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.v("Alipay", response == null ? "" : response);
						Map<String, String> map = parseSign(response);
						// A null body yields an empty map, so code is null here and falls through
						// to failure.
						String code = map.get("code");
						if ("1".equals(code)) {
							String orderInfo = map.get("signBack");
							handler.sendSucMsg(orderInfo);
						} else {
							handler.sendFalMsg();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.v("Alipay", error == null ? "err" : error
								.toString());
						handler.sendFalMsg();
					}
				});
		BaseApplication.getInstance().getRequestQueue().add(request);
	}

	/**
	 * 解析方法
	 * @param json   json字符串
	 * @return map<String,String> 解析后的信息
	 */
	private Map<String, String> parseSign(String json) {
		Map<String, String> map = new HashMap<String, String>();
		if (json != null) {
			try {
				JSONObject jo = new JSONObject(json);
				String code = jo.getString("code");
				if ("1".equals(code)) {
					map.put("code", "1");
					String info = jo.getString("signBack");
					map.put("signBack", info);
				} else {
					map.put("code", "0");
				}
			} catch (JSONException e) {
				// Any JSON error, including a missing "signBack" after a "1" code, overwrites the
				// entry with "0", so the caller sees failure and never a success code without its
				// signature.
				map.put("code", "0");
			}
		}
		return map;
	}
}
