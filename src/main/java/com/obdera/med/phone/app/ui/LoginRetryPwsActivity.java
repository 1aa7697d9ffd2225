/*
 * Runs a three-step password reset in one screen by switching the visibility of three panels:
 * phone, code and new password. Sending the code posts a signed request, and on success the
 * returned uid and code are saved in SmsCodeDbHelper. The typed code is checked locally against
 * that saved code. Submitting then reads uid and code back from the database and posts the new
 * password. All requests go through post() under TAG, so release() can cancel them, close the
 * loading dialog and stop the resend countdown.
 */
package com.obdera.med.phone.app.ui;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.AES;
import com.obdera.frame.crypto.MD5;
import com.obdera.frame.extra.BaseConfig;
import com.obdera.frame.extra.DialogHelper;
import com.obdera.frame.utils.DateUtil;
import com.obdera.frame.utils.NetUtil;
import com.obdera.frame.utils.PhoneUtil;
import com.obdera.frame.widget.MyToast;
import com.obdera.med.phone.R;
import com.obdera.med.phone.app.config.Preference;
import com.obdera.med.phone.app.service.UserService;
import com.obdera.med.phone.resetpwd.SmsCodeDbHelper;
import com.obdera.med.phone.resetpwd.Parser;
import com.obdera.med.phone.resetpwd.Utils;

import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * 找回密码: 向注册手机发送验证码(服务端同时返回uid和验证码, 存入SmsCodeDbHelper), 核对输入的验证码, 再提交新密码.
 * 接口: MEMBER_API+USER_SEND_VERIFY_CODE, MEMBER_API+USER_MODIFY_PASSWORD, 返回JSON, code为"1"表示成功.
 */
public class LoginRetryPwsActivity extends BaseActivity {
	private static final String TAG = "LoginRetryPwsActivity";
	/** 两次发送验证码的最短间隔 */
	private static final long RESEND_INTERVAL = 60 * 1000L;
	/**
	 * The server's success code is compared as a string against result.get("code").
	 */
	private static final String SUCCESS = "1";

	private View stepPhone, stepCode, stepPwd;
	private EditText phoneEdit, codeEdit, newPwdEdit, newPwdAgainEdit;
	private TextView codeTip;
	private Button resendButton;
	private SmsCodeDbHelper codeDb;
	private CountDownTimer resendTimer;
	/**
	 * This is set only when the send-code button passes validation; the resend button reuses the
	 * last validated number.
	 */
	private String phone;

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.login_retry_pws_layout);
	}

	@Override
	protected void initData() {
		codeDb = new SmsCodeDbHelper(this);
	}

	@Override
	protected void findViews() {
		stepPhone = findViewById(R.id.retry_step_phone);
		stepCode = findViewById(R.id.retry_step_code);
		stepPwd = findViewById(R.id.retry_step_pwd);
		phoneEdit = (EditText) findViewById(R.id.retry_phone);
		codeEdit = (EditText) findViewById(R.id.retry_code);
		newPwdEdit = (EditText) findViewById(R.id.retry_new_pwd);
		newPwdAgainEdit = (EditText) findViewById(R.id.retry_new_pwd_again);
		codeTip = (TextView) findViewById(R.id.retry_code_tip);
		resendButton = (Button) findViewById(R.id.retry_resend);
	}

	@Override
	protected void setListeners() {
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.retry_send_code).setOnClickListener(this);
		findViewById(R.id.retry_check_code).setOnClickListener(this);
		findViewById(R.id.retry_submit).setOnClickListener(this);
		resendButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The keyboard is hidden before any button is handled, so toasts and step changes are not
		// hidden behind it.
		Utils.hideSoftInput(this);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.retry_send_code:
			phone = phoneEdit.getText().toString().trim();
			if (!PhoneUtil.checkPhoneNumber(phone)) {
				phoneEdit.requestFocus();
				MyToast.show(this, "请输入正确的手机号");
				return;
			}
			sendVerifyCode();
			break;
		case R.id.retry_resend:
			sendVerifyCode();
			break;
		case R.id.retry_check_code:
			checkVerifyCode();
			break;
		case R.id.retry_submit:
			submitNewPassword();
			break;
		}
	}

	@Override
	protected void release() {
		BaseApplication.getInstance().cancelPendingRequests(TAG);
		DialogHelper.destroyLoading(this);
		if (resendTimer != null) {
			resendTimer.cancel();
		}
	}

	/**
	 * Exactly one of the three panels is visible afterwards, and the other two are GONE.
	 */
	private void showStep(View step) {
		stepPhone.setVisibility(step == stepPhone ? View.VISIBLE : View.GONE);
		stepCode.setVisibility(step == stepCode ? View.VISIBLE : View.GONE);
		stepPwd.setVisibility(step == stepPwd ? View.VISIBLE : View.GONE);
	}

	// 第一步: 请求发送验证码
	private void sendVerifyCode() {
		if (!NetUtil.detectAvailable(this)) {
			MyToast.show(this, R.string.global_no_internet);
			return;
		}
		Properties pro = BaseConfig.getInstance().getConfig();
		String time = DateUtil.getString(new Date());
		String domain = pro.getProperty("domain");
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", phone);
		params.put("domain", domain);
		params.put("time", time);
		// The signature is the MD5 of mobile, domain, time and the PERSONAL_KEY1 property joined
		// in that order; time is the same string that is sent as a parameter.
		params.put("pkey", MD5.getMD5(phone + domain + time + pro.getProperty("PERSONAL_KEY1")));
		DialogHelper.showLoading(this, "正在发送验证码…");
		post(pro.getProperty("MEMBER_API") + pro.getProperty("USER_SEND_VERIFY_CODE"), params,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						DialogHelper.destroyLoading(activity);
						onCodeSent(Parser.parseSendNotVerifyCode(response));
					}
				});
	}

	private void onCodeSent(Map<String, String> result) {
		// A null parse result and a code other than "1" both go to showFailure, which prefers the
		// server's msg over the default text.
		if (result == null || !SUCCESS.equals(result.get("code"))) {
			showFailure(result, "验证码发送失败");
			return;
		}
		// The returned uid and code overwrite any earlier pair, so only the most recent code is
		// checked.
		codeDb.update(result.get("uid"), result.get("verifycode"));
		String msg = result.get("msg");
		codeTip.setText(TextUtils.isEmpty(msg) ? "验证码已发送到" + phone : msg);
		showStep(stepCode);
		codeEdit.requestFocus();
		startResendTimer();
	}

	private void startResendTimer() {
		// Any running countdown is cancelled first, so a resend does not leave two timers writing
		// to the button.
		if (resendTimer != null) {
			resendTimer.cancel();
		}
		resendButton.setEnabled(false);
		// The timer ticks every 1000 ms over 60000 ms; integer division of millisUntilFinished,
		// for example 45500 / 1000, shows 45.
		resendTimer = new CountDownTimer(RESEND_INTERVAL, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				resendButton.setText(millisUntilFinished / 1000 + "秒后重发");
			}

			@Override
			public void onFinish() {
				resendButton.setEnabled(true);
				resendButton.setText("重新发送");
			}
		}.start();
	}

	// 第二步: 输入(或粘贴的短信)中的数字与发送的验证码一致
	private void checkVerifyCode() {
		// The code saved by onCodeSent is used; an empty saved code always fails the check.
		String code = codeDb.query().get("code");
		List<String> numbers = Utils.spliteNumber(codeEdit.getText().toString());
		// The check passes when the list from Utils.spliteNumber for the typed text contains the
		// saved code, so a pasted SMS that includes the code is accepted.
		if (!TextUtils.isEmpty(code) && numbers != null && numbers.contains(code)) {
			showStep(stepPwd);
			newPwdEdit.requestFocus();
		} else {
			codeEdit.requestFocus();
			MyToast.show(this, "验证码错误");
		}
	}

	// 第三步: 提交新密码
	private void submitNewPassword() {
		final String pwd = newPwdEdit.getText().toString().trim();
		// The length is counted after trimming: a 5-character password is rejected, and both 6 and
		// 15 characters are allowed.
		if (pwd.length() < 6 || pwd.length() > 15) {
			newPwdEdit.requestFocus();
			MyToast.show(this, "密码长度应为6到15位");
			return;
		}
		if (!pwd.equals(newPwdAgainEdit.getText().toString().trim())) {
			newPwdAgainEdit.requestFocus();
			MyToast.show(this, "两次输入的密码不一致");
			return;
		}
		if (!NetUtil.detectAvailable(this)) {
			MyToast.show(this, R.string.global_no_internet);
			return;
		}
		Map<String, String> saved = codeDb.query();
		final String uid = saved.get("uid");
		String code = saved.get("code");
		// A missing uid or code, including the code cleared after an earlier successful change,
		// sends the user back to the phone step.
		if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(code)) {
			showStep(stepPhone);
			MyToast.show(this, "请重新获取验证码");
			return;
		}
		Properties pro = BaseConfig.getInstance().getConfig();
		String time = DateUtil.getString(new Date());
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("verifycode", code);
		params.put("passwd", pwd);
		params.put("domain", pro.getProperty("domain"));
		params.put("time", time);
		// This signature chains uid, code, new password, time and PERSONAL_KEY1, in that order.
		params.put("pkey", MD5.getMD5(uid + code + pwd + time + pro.getProperty("PERSONAL_KEY1")));
		DialogHelper.showLoading(this, "正在提交…");
		post(pro.getProperty("MEMBER_API") + pro.getProperty("USER_MODIFY_PASSWORD"), params,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						DialogHelper.destroyLoading(activity);
						// uid and pwd are captured as finals so the response handler uses the
						// values that were submitted.
						onPasswordModified(Parser.parseModifyPassword(response), uid, pwd);
					}
				});
	}

	private void onPasswordModified(Map<String, String> result, String uid, String pwd) {
		if (result == null || !SUCCESS.equals(result.get("code"))) {
			showFailure(result, "修改密码失败");
			return;
		}
		// 验证码只用一次; 本机保存的密码一并更新, 离线登录用新密码
		codeDb.update(uid, "");
		// The stored password is replaced only for a uid already saved on this device, and a
		// failure here is only logged, so the success toast still shows.
		if (UserService.hasUser(uid)) {
			try {
				UserService.updateUser(uid, AES.encrypt(uid, pwd));
				Preference.getInstance_2().setChangEncryptPsw(uid, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		MyToast.show(this, "密码修改成功，请用新密码登录");
		finish();
	}

	private void showFailure(Map<String, String> result, String defaultText) {
		String msg = result == null ? null : result.get("msg");
		MyToast.show(this, TextUtils.isEmpty(msg) ? defaultText : msg);
	}

	/**
	 * Every call is a form POST whose body is params through getParams, and each is queued under
	 * TAG.
	 */
	private void post(String url, final Map<String, String> params, Response.Listener<String> listener) {
		StringRequest request = new StringRequest(Request.Method.POST, url, listener,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// The loading dialog is closed on error too; otherwise it would stay up,
						// because the success listener is never called.
						DialogHelper.destroyLoading(activity);
						MyToast.show(activity, "网络错误，请稍后再试");
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				return params;
			}

			@Override
			protected Response<String> parseNetworkResponse(NetworkResponse response) {
				// 会员接口的JSON按UTF-8解码(响应头的字符集不一定读得到)
				return Response.success(new String(response.data, StandardCharsets.UTF_8),
						HttpHeaderParser.parseCacheHeaders(response));
			}
		};
		BaseApplication.getInstance().addToRequestQueue(request, TAG);
	}
}
