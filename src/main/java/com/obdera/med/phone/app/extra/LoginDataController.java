/*
 * Login-side data operations. Online login, registration, user-name checks and service-time
 * lookups are sent as Volley requests through the application queue. Each request reports to a
 * callback that must be registered beforehand with the matching setter. Local login, user storage,
 * expiry checks and the last-subject lookup go through the user, course and history services.
 * setState stores the login response's uid and sid in PageExtra. insertUser and getLastSubjectID
 * read that stored uid, so setState must run before them.
 */
package com.obdera.med.phone.app.extra;

import android.content.ContentValues;
import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.AES;
import com.obdera.frame.extra.ApiCache;
import com.obdera.frame.extra.BaseConfig;
import com.obdera.frame.extra.CheckUserNameRequset;
import com.obdera.frame.extra.LoginDisposeRequest;
import com.obdera.frame.extra.LoginRequest;
import com.obdera.frame.extra.PreferenceManager;
import com.obdera.frame.extra.RegisterRequest;
import com.obdera.frame.utils.DateUtil;
import com.obdera.frame.utils.KeyUtil;
import com.obdera.frame.utils.NetUtil;
import com.obdera.frame.utils.StringUtil;
import com.obdera.med.phone.R;
import com.obdera.med.phone.app.config.Preference;
import com.obdera.med.phone.app.entity.PageExtra;
import com.obdera.med.phone.app.entity.User;
import com.obdera.med.phone.app.service.CourseUserCourseService;
import com.obdera.med.phone.app.service.MySubjectService;
import com.obdera.med.phone.app.service.UserService;
import com.obdera.med.phone.app.util.ToastMaker;
import com.obdera.med.phone.course.entity.Subject;
import com.obdera.med.phone.course.service.HistoryService;
import com.obdera.med.phone.faq.ui.widget.FaqRequestInterface;
import com.obdera.med.phone.faq.util.FaqApiUtil;
import com.obdera.med.phone.user.request.GetChatTimeRequest;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class LoginDataController {
	private Context context;
	private UserService userService;
	private CourseUserCourseService courseUserCourseService;
	private HistoryService historyService;
	/**
	 * None of these callbacks is null-checked when a response arrives, so the matching setter must
	 * be called before the request is sent.
	 */
	private FaqRequestInterface<ContentValues> loginCallback;
	private FaqRequestInterface<ContentValues> registerCallback;
	private FaqRequestInterface<String> serviceTime;
	private FaqRequestInterface<String> checkName;
	private LoginLocalInterface loginLocalInterface;

	/**
	 * 本地登录回调
	 */
	public interface LoginLocalInterface {
		/**
		 * localLogin calls exactly one of these two methods per call.
		 */
		public void successBack(User user);

		public void failBack();
	}

	public void setLoginCallback(FaqRequestInterface<ContentValues> callback) {
		loginCallback = callback;
	}

	public void setRegisterCallback(FaqRequestInterface<ContentValues> callback) {
		registerCallback = callback;
	}

	public void setServiceTime(FaqRequestInterface<String> callback) {
		serviceTime = callback;
	}

	public void setCheckName(FaqRequestInterface<String> callback) {
		checkName = callback;
	}

	public void setLoginLocal(LoginLocalInterface loginLocalInterface) {
		this.loginLocalInterface = loginLocalInterface;
	}

	public LoginDataController(Context context) {
		this.context = context;
	}

	/**
	 * Returns null when no current user id is stored; otherwise it reads the record with the key
	 * from KeyUtil.getKeyAndroidId.
	 */
	public User getUser() {
		User user = null;
		String uid = UserService.selectUserId();
		if (StringUtil.isNotNull(uid)) {
			user = UserService.readUser(uid, KeyUtil.getKeyAndroidId(context));
		}
		return user;
	}

	/**
	 * Any Volley error and any null response both go to failCallBack; only non-null ContentValues
	 * reach successCallBack. No network check is made first.
	 */
	public void onlineLogin(Context context, final String userName,
			String userPsw) {
		LoginRequest loginRequest = new LoginRequest(context, userName,
				userPsw, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						loginCallback.failCallBack();
					}
				}, new Response.Listener<ContentValues>() {
					@Override
					public void onResponse(ContentValues response) {
						if (null != response) {
							loginCallback.successCallBack(response);
						} else {
							loginCallback.failCallBack();
						}
					}
				});
		BaseApplication.getInstance().addToRequestQueue(loginRequest);
	}

	/**
	 * Same success and failure mapping as onlineLogin, reported to registerCallback instead.
	 */
	public void onlineRegister(Context context, String userName,
			String userpasw, String realname, String callPhone) {
		RegisterRequest registerRequest = new RegisterRequest(context, userName,
				userpasw, realname, callPhone, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						registerCallback.failCallBack();
					}
				}, new Response.Listener<ContentValues>() {
					@Override
					public void onResponse(ContentValues response) {
						if (null != response) {
							registerCallback.successCallBack(response);
						} else {
							registerCallback.failCallBack();
						}
					}
				});
		BaseApplication.getInstance().addToRequestQueue(registerRequest);
	}

	/**
	 * Linear search over the accounts read for uid; the first entry whose name and password both
	 * equal the given values wins. A null list, an empty list or no match all lead to failBack.
	 */
	public void localLogin(String uid, String userName, String userPsw) {
		List<User> users = UserService.readUsers(uid,
				KeyUtil.getKeyAndroidId(context));
		if (users != null) {
			boolean hasAccount = false;
			User user = null;
			for (Iterator<User> iterator = users.iterator(); iterator
					.hasNext();) {
				user = iterator.next();
				if (user.getName().equals(userName)
						&& user.getPsw().equals(userPsw)) {
					hasAccount = true;
					break;
				}
			}
			// user holds the last entry examined, so it is passed on only when the loop broke on a
			// match.
			if (hasAccount) {
				loginLocalInterface.successBack(user);
			} else {
				loginLocalInterface.failBack();
			}
		} else {
			loginLocalInterface.failBack();
		}
	}

	/**
	 * Without a network, only a warning toast is shown and checkName is never called.
	 */
	public void judgeUserName(Context context, String userName) {
		if (isNetAvailable(context)) {
			CheckUserNameRequset checkUserNameRequset = new CheckUserNameRequset(
					userName, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							checkName.failCallBack();
						}
					}, new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							checkName.successCallBack(response);
						}
					});
			BaseApplication.getInstance().addToRequestQueue(
					checkUserNameRequset);
		} else {
			ToastMaker.makeToast(context, ToastMaker.ToastType.WARNING,
					R.string.global_no_internet);
		}
	}

	public void getServiceTime(Context context) {
		if (isNetAvailable(context)) {
			FaqApiUtil faqApiUtil = new FaqApiUtil();
			// The argument is the current uid with the configured domain property appended
			// directly, for example uid "42" and domain "x" give "42x".
			String url = faqApiUtil.chatServiceTimes(PageExtra.getUid()
					+ BaseConfig.getInstance().getConfig()
							.getProperty("domain"));
			// This request takes the success listener before the error listener, the reverse of
			// the other requests in this class.
			GetChatTimeRequest getChatTimeRequest = new GetChatTimeRequest(url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							serviceTime.successCallBack(response);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							serviceTime.failCallBack();
						}
					});
			BaseApplication.getInstance().addToRequestQueue(getChatTimeRequest);
		} else {
			ToastMaker.makeToast(context, ToastMaker.ToastType.WARNING,
					R.string.global_no_internet);
		}
	}

	/**
	 * uid, sid, imgurl and fullName are cast to String, so a non-string value in the response
	 * throws ClassCastException. The cache flag is "login.html" plus the uid, so it differs per
	 * user.
	 */
	public void setState(ContentValues response, String userName) {
		// 记录当前状态
		PageExtra.setUserName(userName);
		PageExtra.setUid((String) response.get("uid"));
		PageExtra.setSid((String) response.get("sid"));
		PageExtra.setLogin(true);
		PreferenceManager.setLastUid(PageExtra.getUid());
		Preference.getInstance_2().writeImageUrl((String) response.get("uid"),
				(String) response.get("imgurl"));
		Preference.getInstance_2().writeFullName((String) response.get("uid"),
				(String) response.get("fullName"));
		ApiCache.setNowCacheFlag("login.html" + PageExtra.getUid());
	}

	/**
	 * The existence check, the insert or update and the last-login time all use PageExtra's uid,
	 * while encryption uses the uid argument. setState must therefore have stored the same uid
	 * first. A null or empty password is stored as "". If encryption throws, "" is stored and the
	 * encrypted-password flag is not set.
	 */
	public void insertUser(String uid, String userPsw, String userName) {
		boolean hasUser = UserService.hasUser(PageExtra.getUid());
		String psw = "";
		String uidEncrypt = uid;

		if (StringUtil.isNotNull(userPsw)) {
			try {
				psw = AES.encrypt(uidEncrypt, userPsw);
				Preference.getInstance_2().setChangEncryptPsw(uid, true);
			} catch (Exception e) {
				e.printStackTrace();
				psw = "";
			}
		}
		if (hasUser) {
			UserService.updateUser(PageExtra.getUid(), psw);
		} else {
			UserService.insertUser(PageExtra.getUid(), userName, psw);
		}
		UserService.updateUserLastLoginTime(PageExtra.getUid(), DateUtil.getString(new Date()));
	}

	/**
	 * Both listeners are passed as null, so the result of this request is not reported back.
	 */
	public void startLoginDispose(Context context, String sid) {
		// 启动登录后的流程
		if (isNetAvailable(context)) {
			LoginDisposeRequest loginDisposeRequest = new LoginDisposeRequest(
					context, sid, null, null);
			BaseApplication.getInstance().addToRequestQueue(
					loginDisposeRequest);
		} else {
			ToastMaker.makeToast(context, ToastMaker.ToastType.WARNING,
					R.string.global_no_internet);
		}
	}

	/**
	 * Returns null when no last subject is recorded for the current uid; otherwise it returns a
	 * map with the keys subjectid, courseid, boardid and subjectname.
	 */
	public ContentValues getLastSubjectID() {
		ContentValues cv = null;
		Subject subjcet = HistoryService.getLastSubjectInfo(PageExtra.getUid());
		if (null != subjcet) {
			cv = new ContentValues();
			cv.put("subjectid", subjcet.getSId());
			cv.put("courseid", subjcet.getSId());
			cv.put("boardid", subjcet.getBoardid());
			cv.put("subjectname", subjcet.getName());
		}
		return cv;
	}

	/**
	 * Any false from MySubjectService.checkTime on the stored end date counts as expired.
	 */
	public boolean isExpire(String courseid, String uid) {
		boolean isExpire = false;
		String endDate = CourseUserCourseService.selectEndate(courseid, uid);
		if (!MySubjectService.checkTime(endDate)) {
			isExpire = true;
		}
		return isExpire;
	}

	/**
	 * Returns exactly what NetUtil.detectAvailable reports.
	 */
	public boolean isNetAvailable(Context context) {
		boolean isAvailable = false;
		if (NetUtil.detectAvailable(context)) {
			isAvailable = true;
		}
		return isAvailable;
	}

}
