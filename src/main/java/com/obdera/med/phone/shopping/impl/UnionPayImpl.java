/*
 * Runs the server side of a UnionPay payment in two steps that share state. getTransactionNum
 * requests a transaction number for the user, order and amount; on code "1" it stores exterNalId
 * in a field and passes tranNum to sendGetTNSucMsg. getPayNotify then sends sid with that stored
 * exterNalId to the notify URL and reports sendNotifyMsg only for code "1". The two calls must run
 * in that order on the same instance, because exterNalId stays null until the first response
 * succeeds.
 */
package com.obdera.med.phone.shopping.impl;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.utils.StringUtil;
import com.obdera.med.phone.shopping.api.Api;
import com.obdera.pay.v1.UnionPayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 银联支付接口类,用来完成获取交易流水号,获取支付
 * 的服务器后台验证返回,结果通过EventHandler回调通知
 */
public class UnionPayImpl implements UnionPayer.IUnionPay {
	/** 用户编号 */
	private String sid;
	/** 订单编号 */
	private String orderId;
	/** 支付金额 */
	private String payMoney;
	private Context context;

	/**
	 * @param sid 用户id
	 * @param orderId  订单id
	 * @param payMoney 支付金额
	 */
	public UnionPayImpl(Context context, String sid, String orderId,
			String payMoney) {
		this.sid = sid;
		this.orderId = orderId;
		this.payMoney = payMoney;
		this.context = context;
	}

	/**
	 * Written only by the response listener of getTransactionNum and read by getPayNotify; the
	 * optString default makes it "" rather than null when the key is absent.
	 */
	protected String exterNalId;

	/**
	 * 通过网络获取交易流水号
	 *
	 * @param handler 获取成功/失败的回调
	 */
	@Override
	public void getTransactionNum(final UnionPayer.EventHandler handler) {
		String url = Api.getTransactionNumUrl(sid, orderId, payMoney);

		Request<String> request = new StringRequest(url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						if (StringUtil.isNotNull(response)) {
							String tranNum = null;
							try {
								JSONObject jsonObject = new JSONObject(response);
								// Trimmed, so a code such as " 1 " still counts as success.
								String code = jsonObject.getString("code").trim();
								if ("1".equals(code)) {
									// 获取交易流水号的成功返回
									tranNum = jsonObject.optString("tranNum", "");
									exterNalId = jsonObject.optString("exterNalId", "");
								} else if ("-9".equals(code)) {
									// A code of "-9" also shows a login-expired toast using the
									// stored context.
									Toast.makeText(context, "登陆信息过期,请重新登陆!", Toast.LENGTH_LONG).show();
								}

							} catch (JSONException e) {
								handler.sendGetTNFalMsg();
								// Returning here keeps a parse failure from also reaching
								// sendGetTNSucMsg below.
								return;
							}

							handler.sendGetTNSucMsg(tranNum);

						} else {
							handler.sendGetTNFalMsg();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						handler.sendGetTNFalMsg();
					}
				});
		BaseApplication.getInstance().getRequestQueue().add(request);
	}


	/**
	 * 描述：获取服务器的后台验证返回
	 * @param handler 获取支付成功/失败的回调
	 */
	@Override
	public void getPayNotify(final UnionPayer.EventHandler handler) {
		String url = Api.getPayNotifyUrl(sid, exterNalId);

		StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					String code = jsonObject.getString("code");
					if ("1".equals(code)) {
						handler.sendNotifyMsg();
					} else {
						handler.sendNotifyFalMsg();
					}
				} catch (JSONException e) {
					handler.sendNotifyFalMsg();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				handler.sendNotifyFalMsg();
			}
		});
		BaseApplication.getInstance().getRequestQueue().add(request);
	}
}
