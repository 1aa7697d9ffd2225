/*
 * Drives the login screens' account flows. Password login, registration, verification codes and a
 * phone lookup go out as Volley requests through BaseApplication's shared queue, and each reports
 * back through its own DataCallback field, which the caller must set before starting that flow. A
 * login answered with code "0" stores the notify text and school id, calls back, then requests the
 * offline time and starts SyncService with COURSE. Code "-12" instead parses the returned device
 * list into a dialog where the user picks a device to log out. Other methods check credentials
 * against locally stored accounts and persist the session into AppConfig and the account row into
 * LoginDbService.
 */
package com.obdera.med.phone.login.controller;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.collect.InfoCollector;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.core.CacheManager;
import com.obdera.frame.core.ConfigManager;
import com.obdera.frame.core.FramePreference;
import com.obdera.frame.core.LoginRequest;
import com.obdera.frame.core.MemberRegisterRequest;
import com.obdera.frame.core.OfflineTimeRequest;
import com.obdera.frame.core.RegisterRequest;
import com.obdera.frame.core.UserHolder;
import com.obdera.frame.core.VerifyCodeRequest;
import com.obdera.frame.crypto.Encryptor;
import com.obdera.frame.log.Logger;
import com.obdera.frame.model.DeviceInfo;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.DeviceUtil;
import com.obdera.frame.util.NetUtil;
import com.obdera.frame.util.StringUtil;
import com.obdera.med.phone.R;
import com.obdera.med.phone.app.config.AppConfig;
import com.obdera.med.phone.app.data.UserPreference;
import com.obdera.med.phone.app.service.SyncService;
import com.obdera.med.phone.app.util.NotifyUtil;
import com.obdera.med.phone.app.util.ToastUtil;
import com.obdera.med.phone.course.entity.Subject;
import com.obdera.med.phone.course.service.CourseService;
import com.obdera.med.phone.course.service.SubjectService;
import com.obdera.med.phone.faq.ui.widget.DataCallback;
import com.obdera.med.phone.faq.util.UrlBuilder;
import com.obdera.med.phone.login.LoginOutDeviceActivity;
import com.obdera.med.phone.login.db.LoginDbService;
import com.obdera.med.phone.login.entity.LoginAccount;
import com.obdera.med.phone.login.listener.DeviceSelectListener;
import com.obdera.med.phone.login.widget.AlertWidget;
import com.obdera.med.phone.login.widget.CheckItemView;
import com.obdera.med.phone.login.widget.DeviceDialog;
import com.obdera.med.phone.single.request.PhoneRequest;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginDataController {
	/**
	 * Receives outcomes from login, handleLoginResult and both dialog buttons; those listeners
	 * call it without a null check, so it must be set before login is called.
	 */
	private DataCallback<ContentValues> loginCallback;
	/**
	 * Receives the outcome of register from whichever of its two request branches runs.
	 */
	private DataCallback<ContentValues> bindCallback;
	/**
	 * Receives the result of fetchFaq.
	 */
	private DataCallback<String> phoneCallback;
	/**
	 * Receives the result of sendVerifyCode.
	 */
	private DataCallback<String> codeCallback;
	private static String TAG = "LoginDataController";
	private Context context;
	/**
	 * Written by the device dialog's checkbox clicks and read by its positive button; null means
	 * no device is chosen.
	 */
	private DeviceInfo selectedDevice;
	/**
	 * Used only by loginLocal, so it must be set before that method runs.
	 */
	private LoginListener loginListener;

	public void setLoginCallback(DataCallback<ContentValues> callback) {
		this.loginCallback = callback;
	}

	public void setBindCallback(DataCallback<ContentValues> callback) {
		this.bindCallback = callback;
	}

	public void setPhoneCallback(DataCallback<String> phoneCallback) {
		this.phoneCallback = phoneCallback;
	}

	public void setCodeCallback(DataCallback<String> codeCallback) {
		this.codeCallback = codeCallback;
	}

	public void setLoginListener(LoginListener loginListener) {
		this.loginListener = loginListener;
	}

	public LoginDataController(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Result of loginLocal: the matching stored account, or a failure with no details.
	 */
	public static interface LoginListener {
		public void onSuccess(LoginAccount account);

		void onFailed();
	}

	/**
	 * Returns null when no last user name is recorded; otherwise the stored account for that name
	 * on this device's id.
	 */
	public LoginAccount loadSavedAccount() {
		String userName = LoginDbService.getLastUserName();
		if(StringUtil.isNotEmpty(userName)) {
			return LoginDbService.getAccount(userName, DeviceUtil.getDeviceId(context));
		}
		return null;
	}

	/**
	 * Any exception from the collector is caught and printed, so collecting login info cannot
	 * interrupt the login that triggered it.
	 */
	public static void logLoginInfo(String uid, String name) {
		try {
			Log.d("test", "collectLoginInfo=" + uid);
			InfoCollector.collectLogin(uid, name);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same guard as logLoginInfo: collector failures are printed and swallowed.
	 */
	public static void logRegisterInfo(String userid, String username,
			String pwd) {
		try {
			Log.d("test", "collectRegisterInfo=" + userid);
			InfoCollector.collectRegister(userid, username, pwd);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Network errors and a null response both end in onFailed. Code "0" takes the full success
	 * path, and "-12" hands off to the device dialog. Every other code still goes to onSuccess, so
	 * the callback must inspect "code" itself.
	 */
	public void login(final Context context, String userName, String password,
			final DeviceSelectListener listener) {
		LoginRequest request = new LoginRequest(context, userName, password,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						loginCallback.onFailed();
					}
				}, new Response.Listener<ContentValues>() {

					@Override
					public void onResponse(ContentValues values) {
						if (values != null) {
							String code = (String) values.get("code");
							Logger.info(TAG, "code is :" + code);
							try {
								// notify and schoolID are stored before onSuccess runs.
								// AppConfig.getUid() for the offline-time request is read only
								// after the callback returns, so it sees any uid the callback
								// saved.
								if ("0".equals(code)) {
									NotifyUtil.saveNotify(values.getAsString("notify"));
									AppConfig.setSchoolId(values.getAsString("schoolID"));
									loginCallback.onSuccess(values);
									// The result is written by offlineTimeListener or
									// offlineTimeErrorListener below; the request uses the
									// controller's own context rather than the parameter.
									OfflineTimeRequest courseTask = new OfflineTimeRequest(LoginDataController.this.context,
											AppConfig.getUid(), offlineTimeErrorListener,
											offlineTimeListener);
									BaseApplication.getInstance().addToRequestQueue(courseTask);
									Intent intent = new Intent(LoginDataController.this.context,
											SyncService.class);
									intent.putExtra("cmd", "COURSE");
									LoginDataController.this.context.startService(intent);
								} else if ("-12".equalsIgnoreCase(code)) {
									handleLoginResult(values, listener);
								} else {
									loginCallback.onSuccess(values);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							Logger.error(TAG, "获取登录信息失败");
							loginCallback.onFailed();
						}
					}
				});
		BaseApplication.getInstance().addToRequestQueue(request);
	}

	/**
	 * Parses the "result" JSON of a "-12" response. Each "mlist" entry needs "mid" and "mname".
	 * For example, {"mlist":[{"mid":"a","mname":"Pad"}]} yields one DeviceInfo("a","Pad"). With no
	 * "mlist" key the list stays empty and the dialog still opens with no choices.
	 */
	protected void handleLoginResult(ContentValues values, DeviceSelectListener listener) {
		String result;
		try {
			result = values.getAsString("result");
			LoginAccount user = new LoginAccount();
			String uid = (String) values.get("uid");
			String username = (String) values.get("username");
			user.setUid(uid);
			user.setUsername(username);
			JSONObject obj = new JSONObject(result);
			List<DeviceInfo> deviceList = new ArrayList<DeviceInfo>();
			if(obj.has("mlist")) {
				JSONArray array = obj.optJSONArray("mlist");
				// "mlist" exists but is not an array: the user is told, session flags are cleared
				// and the login fails.
				if(array == null) {
					Toast.makeText(context, "获取设备列表失败", Toast.LENGTH_LONG).show();
					clearLoginState();
					loginCallback.onFailed();
					return;
				}
				for(int i = 0; i < array.length(); i++) {
					JSONObject object = array.optJSONObject(i);
					// getString throws when a key is missing, and a non-object entry yields null;
					// both fall through to the catch below and fail the whole login.
					String mid = object.getString("mid");
					String mname = object.getString("mname");
					deviceList.add(new DeviceInfo(mid, mname));
				}
			}
			showLogoutDeviceDialog(context, deviceList, user, listener);
		} catch (Exception e4) {
			// Any parse failure, including a "result" that is not JSON, clears the session before
			// reporting failure.
			clearLoginState();
			loginCallback.onFailed();
			Logger.error(TAG, e4.getMessage().toString());
		}
	}

	/**
	 * The configured domain selects the request type. Both branches handle responses identically:
	 * code "0" logs the registration, onSuccess then fires for any non-null response whatever its
	 * code, and errors or null fail.
	 */
	public void register(final Context context, final String phone, String password,
			String code, final String extra) {
		if(BaseApplication.domain.equals("@site-one.example")) {
			MemberRegisterRequest request = new MemberRegisterRequest(context,
					"1", phone, password, code, extra, "1",
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError arg0) {
							bindCallback.onFailed();
						}
					}, new Response.Listener<ContentValues>() {

						@Override
						public void onResponse(ContentValues values) {
							if (values != null) {
								String code = (String) values.get("code");
								if ("0".equals(code)) {
									logRegisterInfo((String) values.get("uid"),
											extra, phone);
								}
								bindCallback.onSuccess(values);
							} else {
								bindCallback.onFailed();
							}
						}
					});
			BaseApplication.getInstance().addToRequestQueue(request);
		} else {
			RegisterRequest request = new RegisterRequest(context, phone, password, code, extra,
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError arg0) {
							bindCallback.onFailed();
						}
					}, new Response.Listener<ContentValues>() {

						@Override
						public void onResponse(ContentValues values) {
							if (values != null) {
								String code = (String) values.get("code");
								if ("0".equals(code)) {
									logRegisterInfo((String) values.get("uid"),
											extra, phone);
								}
								bindCallback.onSuccess(values);
							} else {
								bindCallback.onFailed();
							}
						}
					});
			BaseApplication.getInstance().addToRequestQueue(request);
		}
	}

	/**
	 * 用本地保存的账号校验用户名和密码
	 */
	public void loginLocal(String uid, String userName, String password) {
		// Matches are exact, case-sensitive comparisons against accounts stored for this uid and
		// device. The first match logs the login and succeeds at once. A null list or no match
		// fails.
		List<LoginAccount> accounts = LoginDbService.getAccounts(uid, DeviceUtil.getDeviceId(context));
		if(accounts != null) {
			for(LoginAccount account : accounts) {
				if(account.getUsername().equals(userName) && account.getPassword().equals(password)) {
					logLoginInfo(uid, userName);
					loginListener.onSuccess(account);
					return;
				}
			}
		}
		loginListener.onFailed();
	}

	/**
	 * Offline, only a warning toast is shown and codeCallback is never called.
	 */
	public void sendVerifyCode(final Context context, final String phone) {
		if(isNetworkAvailable(context)) {
			VerifyCodeRequest request = new VerifyCodeRequest(phone, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError arg0) {
					codeCallback.onFailed();
				}
			}, new Response.Listener<String>() {

				@Override
				public void onResponse(String message) {
					codeCallback.onSuccess(message);
				}
			});
			BaseApplication.getInstance().addToRequestQueue(request);
		} else {
			ToastUtil.show(context, ToastUtil.Type.WARNING, R.string.global_no_internet);
		}
	}

	/**
	 * The URL is built from the current uid joined with the configured "domain" property. Offline,
	 * only a toast is shown and phoneCallback is never called.
	 */
	public void fetchFaq(final Context context) {
		if(isNetworkAvailable(context)) {
			UrlBuilder task = new UrlBuilder();
			String phoneUrl = task.buildUrl(AppConfig.getUid()
					+ ConfigManager.getInstance().getProperties().getProperty("domain"));
			PhoneRequest request = new PhoneRequest(phoneUrl,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String phone) {
							phoneCallback.onSuccess(phone);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError arg0) {
							phoneCallback.onFailed();
						}
					});
			BaseApplication.getInstance().addToRequestQueue(request);
		} else {
			ToastUtil.show(context, ToastUtil.Type.WARNING, R.string.global_no_internet);
		}
	}

	/**
	 * Phone and email are keyed by the response uid passed explicitly, so they do not depend on
	 * setUid running first. UserHolder reads AppConfig.getUid() after setUid, so it gets the new
	 * uid. The cached "login.html" entry for this uid is dropped.
	 */
	public void saveLoginState(final ContentValues values, final String username) {
		final String uid = (String) values.get("uid");
		AppConfig.setMobilePhone(uid, (String) values.get("mobilePhone"));
		AppConfig.setEmail(uid, (String) values.get("email"));
		AppConfig.setUserName(username);
		AppConfig.setUid(uid);
		AppConfig.setSid((String) values.get("sid"));
		AppConfig.setLoggedIn(true);
		UserHolder.setUid(AppConfig.getUid());
		UserPreference.getInstance().setHeadImage(uid, (String) values.get("imgurl"));
		UserPreference.getInstance().setFullName(uid, (String) values.get("fullName"));
		CacheManager.remove("login.html" + uid);
	}

	/**
	 * Reads the uid from AppConfig, so saveLoginState must run first.
	 */
	public void saveLoginRecord(String password, String isAuto, String username) {
		String uid = AppConfig.getUid();
		// 是否已有记录
		boolean exist = LoginDbService.exists(uid);
		// 是否勾选记住密码
		String pwd = "";
		// A non-empty isAuto is used as the encryption key. An empty isAuto or a failed encryption
		// stores "" as the password.
		if(StringUtil.isNotEmpty(isAuto)) {
			try {
				// 将密码加密
				pwd = Encryptor.encrypt(password, isAuto);
				UserPreference.getInstance().setRemember(password, true);
			} catch (Exception e) {
				e.printStackTrace();
				pwd = "";
			}
		}
		// An existing row gets only its password replaced, and its username is left as it was. The
		// login time is refreshed either way.
		if(exist) {
			LoginDbService.updatePassword(uid, pwd);
		} else {
			LoginDbService.insert(uid, username, pwd);
		}
		LoginDbService.updateLoginTime(uid,
				DateUtil.format(new Date()));
	}

	/**
	 * Returns null when the current uid has no subject. Both "subjectid" and "courseid" carry the
	 * subject id.
	 */
	public ContentValues buildSubjectValues() {
		ContentValues values = null;
		Subject subject = SubjectService.getSubject(AppConfig.getUid());
		if(subject != null) {
			values = new ContentValues();
			values.put("subjectid", subject.getSubjectId());
			values.put("courseid", subject.getSubjectId());
			values.put("boardid", subject.getBoardId());
			values.put("subjectname", subject.getSubjectName());
		}
		return values;
	}

	/**
	 * Delegates the date check to DateUtil with the expiry date stored for this subject and board.
	 */
	public boolean isCourseValid(String subjectId, String boardId) {
		String date = CourseService.getExpireDate(subjectId, boardId);
		return DateUtil.isNotExpired(date);
	}

	/**
	 * 是否有网络
	 * 
	 * @return true 有网， false 无网
	 */
	public boolean isNetworkAvailable(Context context) {
		return NetUtil.isNetworkAvailable(context);
	}

	/**
	 * On any request error the default 24 * 60 * 4 = 5760 is stored under "offline_use_time".
	 */
	private Response.ErrorListener offlineTimeErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			FramePreference.getInstance().putLong("offline_use_time", 24 * 60 * 4L);
			Logger.error(TAG, "get offlineTime fail,write default value:" + 24 * 60 * 4);
		}
	};
	/**
	 * Only code "1" with a non-empty result stores the server value; for example, result "120"
	 * stores 120. Other codes, an empty result or a null response store 5760. A non-numeric result
	 * makes Long.valueOf throw, and the catch stores 5760 too.
	 */
	private Response.Listener<ContentValues> offlineTimeListener = new Response.Listener<ContentValues>() {
		@Override
		public void onResponse(ContentValues values) {
			try {
				long offlineTime = 24 * 60 * 4;
				if(values != null) {
					String code = (String) values.get("code");
					if("1".equals(code)) {
						String result = (String) values.get("result");
						if(StringUtil.isNotEmpty(result)) {
							offlineTime = Long.valueOf(result);
							Logger.info(TAG, "get offlineTime success,write value:" + offlineTime);
							FramePreference.getInstance().putLong("offline_use_time", offlineTime);
						} else {
							Logger.error(TAG, "get offlineTime fail,write default value:" + offlineTime);
							FramePreference.getInstance().putLong("offline_use_time", offlineTime);
						}
					} else {
						Logger.error(TAG, "get offlineTime fail,write default value:" + offlineTime);
						FramePreference.getInstance().putLong("offline_use_time", offlineTime);
					}
				} else {
					Logger.error(TAG, "get offlineTime fail,write default value:" + offlineTime);
					FramePreference.getInstance().putLong("offline_use_time", offlineTime);
				}
			} catch (Exception e) {
				long offlineTime = 24 * 60 * 4;
				FramePreference.getInstance().putLong("offline_use_time", offlineTime);
				Logger.error(TAG, "get offlineTime fail,write default value:" + offlineTime);
			}
		}
	};

	/**
	 * 登录失败清楚登录状态的标志
	 */
	private void clearLoginState() {
		// Used on the "-12" failure paths so that a half-finished login leaves no uid, sid or
		// logged-in flag behind.
		AppConfig.setLoginState(false);
		AppConfig.setSid("");
		AppConfig.setUid("");
		AppConfig.setLoggedIn(false);
	}

	/**
	 * 显示可注销设备对话框，选中设备后打开注销设备界面
	 */
	@TargetApi(14)
	private void showLogoutDeviceDialog(final Context context, List<DeviceInfo> list_device, final LoginAccount user, final DeviceSelectListener listener) {
		// A null list fails the login without a dialog. Each device gets one CheckItemView whose
		// item and checkbox both carry the device's list index as their tag. The click handler
		// uses that index to map back into devices.
		try {
			if(list_device == null) {
				loginCallback.onFailed();
			} else {
				int count = list_device.size();
				final DeviceDialog dialog = new DeviceDialog(context);
				dialog.show();
				final AlertWidget alert = dialog.getAlertWidget();
				alert.setTitle("选择注销设备");
				alert.setMessage("请注意，注销后设备将无法再登录哦");
				final List<CheckItemView> checkBoxs = new ArrayList<CheckItemView>();
				final List<DeviceInfo> devices = list_device;
				if(count > 0) {
					for(int i = 0; i < count; i++) {
						CheckItemView checkBox = new CheckItemView(context);
						checkBox.setTag(i);
						checkBox.getCheckBox().setTag(i);
						checkBox.getTextView().setText(list_device.get(i).getName());
						checkBoxs.add(checkBox);
						checkBox.getCheckBox().setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								try {
									// Checking a box selects its device. Unchecking any box clears
									// the selection.
									int tag = Integer.valueOf(arg0.getTag().toString());
									if(((CheckBox) arg0).isChecked()) {
										selectedDevice = devices.get(tag);
									} else {
										selectedDevice = null;
									}
									alert.setChecked(Integer.valueOf(arg0.getTag()
											.toString()));
								} catch (Exception e) {
									// A bad tag clears the selection, so the positive button
									// cannot proceed on it.
									selectedDevice = null;
									Logger.error(TAG, e.toString());
								}
							}
						});
					}
				}
				alert.setItems(checkBoxs);
				// The dialog is made non-cancelable, leaving the two buttons as the ways to close
				// it.
				dialog.setCancelable(false);
				alert.setNegativeListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
						// Cancelling is reported through onSuccess with a synthetic code "-19"
						// rather than onFailed.
						AppConfig.setLoggedIn(false);
						ContentValues values = new ContentValues();
						values.put("code", "-19");
						loginCallback.onSuccess(values);
					}
				});
				alert.setPositiveListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						try {
							// Without a selection the dialog stays open and the user is asked to
							// pick a device. With one, the listener is told, and the logout
							// activity receives the account and the device as serializable extras.
							if(selectedDevice != null) {
								dialog.dismiss();
								if(listener != null) {
									listener.onSelected();
								}
								Intent intent = new Intent(context,
										LoginOutDeviceActivity.class);
								intent.putExtra("user", user);
								intent.putExtra("select", selectedDevice);
								context.startActivity(intent);
							} else {
								Toast.makeText(context,
										"请选取需要解除绑定的设备", Toast.LENGTH_LONG).show();
							}
						} catch (Exception e) {
							Logger.error(TAG, e.getMessage().toString());
							Toast.makeText(context, "注销失败，请与客服联系",
									Toast.LENGTH_LONG).show();
						}
					}
				});
			}
		} catch (Exception e) {
			Logger.error(TAG, e.getMessage().toString());
			Toast.makeText(context, "您的账号在多台设备上登录,请检查网络后重试并注销一台设备",
					Toast.LENGTH_LONG).show();
		}
	}

}
