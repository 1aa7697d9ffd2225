/*
 * A registration dialog that checks four form fields, sends them to the server through the app's
 * shared Volley queue and, when the server accepts them, logs in with the same user name and
 * password. Three overlay views (form, loading, success) are swapped by the show/hide helpers as
 * each request starts and ends. A successful login stores the login data, starts background
 * services, sends a broadcast, then waits 1.3 seconds on a Handler before dismissing and reporting
 * 1 to the callback. Closing reports 0, and a failed login after registering reports -1 while the
 * dialog stays open.
 */
package com.obdera.med.phone.app.dialog;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.analysis.AUserRegister;
import com.obdera.frame.extra.PreferenceManager;
import com.obdera.frame.extra.RegisterRequest;
import com.obdera.frame.jpush.util.AppUtils;
import com.obdera.frame.jpush.util.JPush;
import com.obdera.frame.utils.NetUtil;
import com.obdera.frame.utils.PhoneUtil;
import com.obdera.frame.utils.UiUtil;
import com.obdera.med.phone.R;
import com.obdera.med.phone.app.entity.PageExtra;
import com.obdera.med.phone.app.service.SyncService;
import com.obdera.med.phone.app.service.UpdateUserLocationService;

import java.util.HashSet;
import java.util.Set;

/**
 * 注册对话框
 *
 */
public class RegisterDialog extends Dialog {
	/**
	 * Root view that the enter animation rotates.
	 */
	private View vMain;
	private EditText etUserName, etPwd ,etRealName, etPhone;
	private TextView tvError;
	/**
	 * The helper methods keep one layer showing at a time; layerLogin is hidden with INVISIBLE,
	 * not GONE, so it keeps its layout space while the other layers show.
	 */
	private View layerLogin, layerLoading, layerSuccess;
	/**
	 * May be null; every use is null-checked, so the dialog works without a callback.
	 */
	private LoginDialog.LoginCallback callback;
	protected static final String TAG = "RegisterDialog";

	public RegisterDialog(Context context) {
		super(context, R.style.dialog_login);
		// The back key cannot close the dialog, so it ends only through the close button, the
		// back-to-login link or the success path.
		this.setCancelable(false);
		this.setContentView(R.layout.dialog_register);

		vMain = this.findViewById(R.id.main);

		// 返回登录
		findViewById(R.id.left).setOnClickListener(loginOnClickListener);

		// 标题
		TextView tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText("注册新用户");

		// 右上按钮，退出
		View vClose = findViewById(R.id.right);
		UiUtil.expandViewTouchDelegate(vClose, 0, 0, 80, 80);
		vClose.setOnClickListener(cancleOnClickListener);

		etUserName = (EditText) findViewById(R.id.etUserName);
		etPwd = (EditText) findViewById(R.id.etPwd);
		etRealName = (EditText) findViewById(R.id.etRealName);
		etPhone = (EditText) findViewById(R.id.etPhone);
		findViewById(R.id.btn).setOnClickListener(registerOnClickListener);

		tvError = (TextView) findViewById(R.id.tvError);
		layerLogin = findViewById(R.id.layerLogin);
		layerLoading = findViewById(R.id.layerLoading);
		layerSuccess = findViewById(R.id.layerSuccess);

		// ObjectAnimator needs API 11, so older devices get no enter animation.
		if (Build.VERSION.SDK_INT >= 11) {
			// 进入动画需要API 11以上，放在setOnShowListener里
			this.setOnShowListener(onShowListener);
		}

	}

	public RegisterDialog(Context context, LoginDialog.LoginCallback callback) {
		this(context);
		this.callback = callback;
	}

	/**
	 * Nothing here hides tvError again; the message stays until the next call replaces it.
	 */
	protected void setError(String string) {
		tvError.setText(string);
		tvError.setVisibility(View.VISIBLE);
	}
	
	/** 
	 * 显示登陆成功界面 
	 */
	protected void showSuccessLayer() {
		layerSuccess.setVisibility(View.VISIBLE);
		layerLogin.setVisibility(View.INVISIBLE);
		layerLoading.setVisibility(View.GONE);
	}
	
	/**
	 * 隐藏"登录成功"界面
	 */
	protected void hideSuccessLayer() {
		layerSuccess.setVisibility(View.GONE);
		layerLogin.setVisibility(View.VISIBLE);
		layerLoading.setVisibility(View.GONE);
	}

	/** 显示加载界面 */
	protected void showLoadingLayer() {
		layerLogin.setVisibility(View.INVISIBLE);
		layerLoading.setVisibility(View.VISIBLE);
		layerSuccess.setVisibility(View.GONE);
	}

	/** 隐藏加载界面 */
	protected void hideLoadingLayer() {
		layerLogin.setVisibility(View.VISIBLE);
		layerLoading.setVisibility(View.GONE);
		layerSuccess.setVisibility(View.GONE);
	}

	/** 取消按钮 */
	private View.OnClickListener cancleOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Dismisses first, then reports result 0 with no login info.
			dismiss();
			if (callback != null) {
				callback.onResult(0, null);
			}
		}
	};

	public void setCallback(LoginDialog.LoginCallback c) {
		this.callback = c;
	}
	
	private View.OnClickListener loginOnClickListener = new View.OnClickListener() {
		@TargetApi(11)
		@Override
		public void onClick(View v) {
			// Passes the same callback on, so the LoginDialog reports to the same receiver.
			dismiss();
			LoginDialog d = new LoginDialog(getContext(), callback);
			d.show();
		}
	};
	
	
	/** 注册按钮 */
 private View.OnClickListener registerOnClickListener = new View.OnClickListener() {
   @Override
   public void onClick(View v) {
     String userName = etUserName.getText().toString().trim();
     // The password is trimmed too, so leading and trailing spaces are dropped before the length
     // check and the request.
     String pwd = etPwd.getText().toString().trim();
     String realName = etRealName.getText().toString().trim();
     String phone = etPhone.getText().toString().trim();
     
     // No request is sent on invalid input; checkEtData has already shown the error and focused
     // the field.
     if (checkEtData(userName, pwd, realName, phone)) {
       if (NetUtil.detectAvailable(getContext())) {
         // 若有网络,显示读取界面,然后去服务端注册并登录
         showLoadingLayer();
         // 异步请求网络
         submitRegisterData(userName, pwd,realName,phone);
       } else {
         // Without a network the form stays visible and no request is sent.
         setError("未连接网络");
       }
     }
   }
 };

	private OnShowListener onShowListener = new OnShowListener() {

		@TargetApi(11)
		@Override
		public void onShow(DialogInterface dialog) {
			// 显示进入动画
			ObjectAnimator invisToVis = ObjectAnimator.ofFloat(vMain,
					"rotationY", -90, 0);
			invisToVis.setDuration(500);
			invisToVis.start();

		}
	};
	
	/**
	 * Handles only what == 1, posted by loginSuccess; any other message is ignored.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				dismiss();
				if (callback != null) {
					// msg.obj is the LoginInfo put there by loginSuccess.
					callback.onResult(1, (LoginInfo) msg.obj);
				}
				break;
			}
		};
	};

	protected void submitRegisterData(final String userName, final String pwd, final String realName,final String phone) {
		RegisterRequest request = new RegisterRequest(getContext(), userName,pwd,realName,phone,new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				hideLoadingLayer();
				setError("网络错误");
			}
		} ,new Response.Listener<ContentValues>() {

			@Override
			public void onResponse(ContentValues response) {
				String code=(String) response.get("code");
				// A null or missing code matches none of the branches and falls through to the
				// generic network error.
				if("0".equals(code)){
				  // 记录注册信息
				  String uid =(String) response.get("uid");
					AUserRegister auserRegister = new AUserRegister(getContext());
					// The upload is not awaited; the login starts right away.
					auserRegister.upload(uid,userName);
					// 登录
					loginFromNet(userName, pwd);
				}else if("-1".equals(code)){
					hideLoadingLayer();
					setError("学员代码认证错误");
				}else if("-2".equals(code)){
					hideLoadingLayer(); 
					setError("学员代码已存在，请更换学员代码");
				}else{
					hideLoadingLayer();
					setError("网络错误");
				}
			}
		});
		
		RequestQueue queue = BaseApplication.getInstance().getRequestQueue();
		queue.add(request);
	}


	/**
	 * Stops at the first failed check and focuses that field. Bounds are inclusive, so user name
	 * 4–20 and password 6–15 characters; for example "abc" fails on length before the password is
	 * checked. The real name only has to be non-empty.
	 */
	protected boolean checkEtData(String userName, String pwd,String realName,String phone) {
		if (TextUtils.isEmpty(userName)) {
			setError("用户名不能为空");
			etUserName.requestFocus();
			return false;
		} else if (userName.length() < 4 || userName.length() > 20) {
			setError("用户名长度应在4到20位之间");
			etUserName.requestFocus();
			return false;
		} else if (TextUtils.isEmpty(pwd)) {
			setError("密码不能为空");
			etPwd.requestFocus();
			return false;
		} else if (pwd.length() < 6 || pwd.length() > 15) {
			setError("密码长度应为6到15位");
			etPwd.requestFocus();
			return false;
		}else if (TextUtils.isEmpty(realName)) {
			setError("真实姓名不能为空");
			etRealName.requestFocus();
			return false;
		}else if (TextUtils.isEmpty(phone)) {
			setError("手机号不能为空");
			etPhone.requestFocus();
			return false;
		}else if(!PhoneUtil.checkPhoneNumber(phone)){
			setError("无效的手机号");
			etPhone.requestFocus();
			return false;
		}
		return true;
	}
	
	/**
	 * 网络登录
	 */
	protected void loginFromNet(final String userName, final String pwd) {
		// The two-listener StringRequest constructor sends a GET to this URL.
		String url = LoginUtils.getLoginUrl(userName, pwd, getContext());

		Request<String> request = new StringRequest(url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String json) {
						Log.v(TAG, json);
						LoginInfo result = LoginUtils.parseLogin(json);

						// A reply that cannot be parsed gives a generic failure; a non-zero code
						// shows the server's own err text.
						if (result != null) {
							if (result.code == 0) {
								// The typed password is copied onto the result so prepareLoginData
								// can store it.
								result.pwd = pwd;
								loginSuccess(result);

							} else {
								loginFailure(result.err);
							}
						} else {
							loginFailure("登录失败");
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.v(TAG, error.toString());
						loginFailure("网络请求错误");
					}
				});
		RequestQueue queue = BaseApplication.getInstance().getRequestQueue();

		queue.add(request);

	}
		
	/** 登录失败 */
	private void loginFailure(String failText) {
		// This can run after registration already succeeded, so the form comes back with an
		// account that already exists on the server.
		hideLoadingLayer();
		setError(failText);
		if (callback != null) {
			callback.onResult(-1, null);
		}
	}

	/** 登录成功并获得用户信息 */
	private void loginSuccess(LoginInfo info) {

		hideLoadingLayer();
		// After both calls only the success layer is visible.
		showSuccessLayer();

		// 写LoginInfo到共享和数据库
		prepareLoginData(info);

		// 延时1.3秒跳转至前一页面
		Message msg = Message.obtain();
		msg.obj = info;
		msg.what = 1;

		// The 1300 ms delay keeps the success layer on screen before the handler dismisses the
		// dialog and calls back.
		mHandler.sendMessageDelayed(msg, 1300);

	}

	/** 为登录做准备 */
	private void prepareLoginData(LoginInfo info) {
		if (info != null) {
			// 设置用户信息
			LoginUtils.setUserInfo(info);
			// 保存用户用户名和密码
			LoginUtils.insertUser(String.valueOf(info.ssouid), info.pwd,
					info.username);
			// 保存用户上次的登陆信息
			PreferenceManager.setLastUid(String.valueOf(info.ssouid));
			// 如果用户是已经购买过课程,那么启动同步服务
			if (PageExtra.isBuy() && NetUtil.detectAvailable(getContext())) {
				Intent intent = new Intent(getContext(), SyncService.class);
				getContext().startService(intent);
			}
			// 设置jpush别名和标签
			LoginUtils.setJpushAliasAndTags(getContext(), String.valueOf(info.ssouid));
			//登录成功，更新位置
			if(NetUtil.detectAvailable(getContext())){
				Intent intent = new Intent(getContext(),UpdateUserLocationService.class);
				getContext().startService(intent);
			}
			// Sent on every successful login, whether or not the services above were started.
			getContext().sendBroadcast(new Intent("com.obdera.med.phone.Login"));
		}
	}

	/** 设置jpush别名和标签 */
	protected void setJpushAliasAndTags(String uid) {

		// An empty or null uid does nothing. Otherwise one tag is set, e.g. version code 12 gives
		// "VersionCode_12".
		if (!TextUtils.isEmpty(uid)) {
			Set<String> tags = new HashSet<String>();
			int versionCode = AppUtils.getVersionCode(getContext());
			// 激活jpush代码，设置标签
			tags.add(String.format("VersionCode_%d", versionCode));
			JPush.getInstance().setAliasAndTags(getContext(), uid, tags);
		}
	}
}
