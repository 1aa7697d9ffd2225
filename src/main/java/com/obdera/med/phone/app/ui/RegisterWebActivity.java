/*
 * Registration screen built on BaseActivity's setup hooks: the view controller builds the layout,
 * and the data controller runs the name check, the registration and the login, each answering
 * through a callback. The name is checked when the name field loses focus. Submitting validates
 * the input locally, then registers; on code "0" it logs in with the same credentials. A
 * successful login stores the user state, broadcasts the login action and restarts the main tab
 * activity in a new task. A failed login after a successful registration just returns to the login
 * page.
 */
package com.obdera.med.phone.app.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.analysis.AUserRegister;
import com.obdera.frame.extra.DialogHelper;
import com.obdera.frame.utils.NetUtil;
import com.obdera.frame.utils.PhoneUtil;
import com.obdera.frame.widget.MyToast;
import com.obdera.med.phone.R;
import com.obdera.med.phone.app.extra.LoginDataController;
import com.obdera.med.phone.app.extra.RegisterViewController;
import com.obdera.med.phone.app.service.JpushService;
import com.obdera.med.phone.app.service.UpdateUserLocationService;
import com.obdera.med.phone.faq.ui.widget.FaqRequestInterface;
import com.obdera.med.phone.resetpwd.Utils;

/**
 * 注册页(登录页的"注册"打开): 检查用户名是否已被占用, 注册成功后自动登录并进入主界面.
 */
public class RegisterWebActivity extends BaseActivity {
	private RegisterViewController registerView;
	private LoginDataController dataController;
	/**
	 * The name and password are kept from submitRegister so the automatic login after registration
	 * uses the same values.
	 */
	private String userName;
	private String userPsw;

	@Override
	protected void setContentLayout() {
		// 注入register_layout并设为内容
		registerView = new RegisterViewController(this);
	}

	@Override
	protected void initData() {
		dataController = new LoginDataController(this);
		dataController.setCheckName(new FaqRequestInterface<String>() {
			@Override
			public void successCallBack(String code) {
				// "1" 用户名已存在
				if ("1".equals(code)) {
					registerView.setColor(Color.RED);
					MyToast.show(activity, "用户名已存在，请更换用户名");
				} else {
					registerView.setColor(Color.BLACK);
				}
			}

			@Override
			public void failCallBack() {
			}
		});
		dataController.setRegisterCallback(new FaqRequestInterface<ContentValues>() {
			@Override
			public void successCallBack(ContentValues result) {
				onRegisterResult(result);
			}

			@Override
			public void failCallBack() {
				showError("网络错误");
			}
		});
		dataController.setLoginCallback(new FaqRequestInterface<ContentValues>() {
			@Override
			public void successCallBack(ContentValues result) {
				onLoginResult(result);
			}

			@Override
			public void failCallBack() {
				onLoginResult(null);
			}
		});
	}

	@Override
	protected void setListeners() {
		registerView.setOnClickLisntener();
		// 离开用户名输入框时检查用户名
		registerView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String name = registerView.getUserName().trim();
				// The name is checked only when focus leaves, the trimmed name has at least 4
				// characters and the network is up.
				if (!hasFocus && name.length() >= 4 && NetUtil.detectAvailable(activity)) {
					dataController.judgeUserName(activity, name);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftButton:
			finish();
			break;
		case R.id.register_btn:
			Utils.hideSoftInput(this);
			submitRegister();
			break;
		}
	}

	@Override
	protected void release() {
		DialogHelper.destroyLoading(this);
	}

	private void submitRegister() {
		userName = registerView.getUserName().trim();
		userPsw = registerView.getUserpsw().trim();
		String realName = registerView.getRealUserName().trim();
		String phone = registerView.getCallPhone().trim();
		if (!checkInput(userName, userPsw, realName, phone)) {
			return;
		}
		if (!NetUtil.detectAvailable(this)) {
			MyToast.show(this, R.string.global_no_internet);
			return;
		}
		DialogHelper.showLoading(this, "正在注册…");
		dataController.onlineRegister(this, userName, userPsw, realName, phone);
	}

	// 与注册对话框相同的规则
	private boolean checkInput(String name, String pwd, String realName, String phone) {
		if (TextUtils.isEmpty(name)) {
			registerView.nameRequestFocus();
			MyToast.show(this, "用户名不能为空");
			return false;
		} else if (name.length() < 4 || name.length() > 20) {
			registerView.nameRequestFocus();
			MyToast.show(this, "用户名长度应在4到20位之间");
			return false;
		} else if (TextUtils.isEmpty(pwd)) {
			registerView.pswRequestFocus();
			MyToast.show(this, "密码不能为空");
			return false;
		} else if (pwd.length() < 6 || pwd.length() > 15) {
			registerView.pswRequestFocus();
			MyToast.show(this, "密码长度应为6到15位");
			return false;
		} else if (TextUtils.isEmpty(realName)) {
			registerView.realNameRequestFocus();
			MyToast.show(this, "真实姓名不能为空");
			return false;
		} else if (TextUtils.isEmpty(phone)) {
			registerView.callPhoneRequestFocus();
			MyToast.show(this, "手机号不能为空");
			return false;
		} else if (!PhoneUtil.checkPhoneNumber(phone)) {
			registerView.callPhoneRequestFocus();
			MyToast.show(this, "无效的手机号");
			return false;
		}
		return true;
	}

	private void onRegisterResult(ContentValues result) {
		// Result codes: "0" means registered, "-1" and "-2" have specific messages, and anything
		// else is a generic failure.
		String code = result.getAsString("code");
		if ("0".equals(code)) {
			// 记录注册信息, 然后用新账号登录
			new AUserRegister(this).upload(result.getAsString("uid"), userName);
			// A new loading dialog is shown for the login; onLoginResult closes it.
			DialogHelper.showLoading(this, getString(R.string.login_being_now));
			dataController.onlineLogin(this, userName, userPsw);
		} else if ("-1".equals(code)) {
			showError("学员代码认证错误");
		} else if ("-2".equals(code)) {
			registerView.setColor(Color.RED);
			registerView.nameRequestFocus();
			showError("学员代码已存在，请更换学员代码");
		} else {
			showError("注册失败");
		}
	}

	private void onLoginResult(ContentValues result) {
		DialogHelper.destroyLoading(this);
		// A null result comes from the login failure callback; it is handled like a non-"0" code.
		if (result == null || !"0".equals(result.getAsString("code"))) {
			// 注册已成功, 回到登录页手动登录
			MyToast.show(this, "注册成功，请登录");
			finish();
			return;
		}
		dataController.setState(result, userName);
		dataController.insertUser(result.getAsString("uid"), userPsw, userName);
		// The action string is the same as PersonalActivity.ACTION_LOGIN, so an open personal tab
		// refreshes.
		sendBroadcast(new Intent("com.obdera.med.phone.Login"));
		if (NetUtil.detectAvailable(getApplicationContext())) {
			startService(new Intent(getApplicationContext(), JpushService.class));
			startService(new Intent(getApplicationContext(), UpdateUserLocationService.class));
		}
		MyToast.show(this, "注册成功");
		Intent it = new Intent(this, TabMainActivity.class);
		// NEW_TASK together with CLEAR_TASK removes the login and register pages from the back
		// stack.
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		it.putExtra("fromSplash", true);
		startActivity(it);
		finish();
	}

	private void showError(String message) {
		DialogHelper.destroyLoading(this);
		MyToast.show(this, message);
	}
}
