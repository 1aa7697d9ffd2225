/*
 * Starts third-party sign-in through the QQ or WeChat SDK, using the app ids given at
 * construction. Each method logs an error when its id is empty. It shows a toast when the client
 * app is not installed, and otherwise hands the request to the SDK, whose result arrives through
 * the SDK's own callbacks. The context is cast to Activity, so it must be one.
 */
package com.obdera.med.phone.login.controller;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.obdera.frame.log.Logger;
import com.obdera.frame.platform.QQUtil;
import com.obdera.frame.widget.ToastView;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

public class OtherLoginController {
	private Context context = null;
	private static String TAG = "LoginbyOtherPoint";
	private String wxAppId;
	private String qqAppId;
	
	public OtherLoginController(Context context,String qqAppId,String wxAppId) {
		super();
		this.context = context;
		this.qqAppId = qqAppId;
		this.wxAppId = wxAppId;
	}

	/**
	 * 调起qq登录方法
	 */
	public void loginWithQq(Tencent mTencent, IUiListener mListener) {
		// QQ登录
		if (TextUtils.isEmpty(qqAppId)) {
			Logger.error(TAG, "没有qq的APPId");
		} else {
			if (QQUtil.isNotInstalled((Activity)context)) {
				ToastView.show(context, "请安装QQ");
			} else {
				// A new Tencent instance is created from qqAppId on each call, and the login
				// outcome is delivered to mListener.
				mTencent = Tencent.createInstance(qqAppId, context);
				mTencent.login((Activity)context, "all", mListener);
			}
		}

	}

	/**
	 * 调起微信登录方法
	 */
	public void loginWithWeixin(IWXAPI mWeixinAPI) {
		// 微信登录
		if (TextUtils.isEmpty(wxAppId)) {
			Logger.error(TAG, "没有微信的APPid");
		} else {
			if (mWeixinAPI == null) {
				// Created only when the caller passes null; the true argument enables the SDK's
				// signature check.
				mWeixinAPI = WXAPIFactory
						.createWXAPI(context, wxAppId, true);
			}
			boolean installed = mWeixinAPI.isWXAppInstalled();
			if (!installed) {
				ToastView.show(context, "请安装微信");
			} else {
				// The app is registered before the request is sent. The state string is returned
				// with the authorization response.
				mWeixinAPI.registerApp(wxAppId);
				SendAuth.Req req = new SendAuth.Req();
				req.scope = "snsapi_userinfo";
				req.state = "carjob_wx_login";
				mWeixinAPI.sendReq(req);
			}
		}
	}

}
