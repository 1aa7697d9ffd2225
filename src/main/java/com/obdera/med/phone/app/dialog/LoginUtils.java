/*
 * Builds the server login URL, turns its JSON reply into a LoginInfo, and saves a successful
 * login. setUserInfo writes the session values into PageExtra and the preferences. insertUser
 * stores the user record with the password encrypted under the uid. insertUser reads the uid back
 * from PageExtra, so it relies on setUserInfo having run first, as LoginDialog does.
 */
package com.obdera.med.phone.app.dialog;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.obdera.chinaacc.lplayer.utils.Log;
import com.obdera.frame.crypto.AES;
import com.obdera.frame.crypto.MD5;
import com.obdera.frame.extra.ApiCache;
import com.obdera.frame.extra.PreferenceManager;
import com.obdera.frame.utils.DateUtil;
import com.obdera.frame.utils.NetUtil;
import com.obdera.frame.utils.PhoneUtil;
import com.obdera.frame.utils.StringUtil;
import com.obdera.med.phone.app.config.Preference;
import com.obdera.med.phone.app.entity.PageExtra;
import com.obdera.med.phone.app.service.JpushService;
import com.obdera.med.phone.app.service.UserService;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆工具类
 * 
 * 
 */
public class LoginUtils {

	private static final String TAG = "LoginUtils";

	/**
	 * DOMAIN, MEMBERL_LEVEL and KEY feed the pkey signature; DOMAIN and MEMBERL_LEVEL are also
	 * sent as plain parameters.
	 */
	private static final String DOMAIN = "@portal.example";
	private static final String MEMBERL_LEVEL = "android";
	private static final String MEMBERL_KEY = "YOUR_MEMBER_KEY";

	/** 登陆的key */
	private static final String KEY = "YOUR_LOGIN_KEY";

	/** 登录url */
	private static final String LOGIN_URL ="http://member.portal.example/mobile/member/login.shtm";

	public static String getLoginUrl(String username, String pwd, Context context) {
		String mid = PhoneUtil.getDeviceUniqueID(context);
		Map<String, String> params = new HashMap<String, String>();
		// Signature is the MD5 of the plain concatenation with no separators: for user "a" and
		// password "b" it hashes "a" + DOMAIN + "b" + "android" + KEY.
		String pkey = MD5.getMD5(username + DOMAIN + pwd + MEMBERL_LEVEL + KEY);
		params.put("mid", mid);
		params.put("username", username);
		params.put("passwd", pwd);
		params.put("pkey", pkey);
		params.put("domain", DOMAIN);
		params.put("memberlevel", MEMBERL_LEVEL);
		params.put("memberkey", MEMBERL_KEY);
		// A fresh random long, possibly negative, makes each generated URL different.
		params.put("random", String.valueOf(new Random().nextLong()));
		return StringUtil.getRequestUrl(LOGIN_URL, params);
	}

	/**
	 * 解析登陆结果
	 * 
	 * @param string
	 *            服务器返回的登陆结果json
	 * @return 登陆info对象,若解析失败,返回null
	 */
	public static LoginInfo parseLogin(String string) {
		LoginInfo info = null;
		// Empty or null input returns null without parsing.
		if (TextUtils.isEmpty(string)) {
			return info;
		}
		try {
			JSONObject jobj = new JSONObject(string);
			info = new LoginInfo();
			// A reply without "code" defaults to -1 and is then treated as a parameter error.
			int code = jobj.optInt("code", -1);
			info.code = code;
			// User fields are filled only on code 0; missing ones default to -1 for numbers and ""
			// for strings.
			if (code == 0) {
				info.ssouid = jobj.optInt("ssouid", -1);
				info.username = jobj.optString("username", "");
				info.sid = jobj.optString("sid", "");
				info.fullname = jobj.optString("fullname", "");
				info.iconUrl = jobj.optString("iconUrl", "");
				info.mobilePhone = jobj.optInt("mobilePhone", -1);
				info.email = jobj.optString("email", "");
			} else {// 登录失败
				Log.e(TAG, string);
				// Known codes get fixed messages; any other code is embedded, e.g. -7 gives the
				// generic failure text followed by "(-7)".
				switch (code) {
				case -1:
					info.err = "参数错误";
					break;
				case -4:
					info.err = "认证错误";
					break;
				case -12:
					info.err = "在过多设备登录";
					break;
				default:
					info.err = "登录失败(" + code + ")";
					break;
				}

			}
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
			// Malformed JSON discards the partly built info, so the caller sees null just as for
			// an empty reply.
			info = null;
		}
		return info;
	}

	/**
	 * 抽取登录信息并且存SharePreference
	 * 
	 * @param loginInfo
	 */
	public static void setUserInfo(LoginInfo loginInfo) {
		// Marks the session as logged in in PageExtra; insertUser later reads the uid set here.
		PageExtra.setUserName(loginInfo.username);
		PageExtra.setUid(String.valueOf(loginInfo.ssouid));
		PageExtra.setSid(loginInfo.sid);
		PageExtra.setLogin(true);

		// 记录最后登录用户的uid
		PreferenceManager.setLastUid(String.valueOf(loginInfo.ssouid));
		// Icon URL and full name are stored per uid, keyed by its decimal string.
		Preference.getInstance_2().writeImageUrl(
				String.valueOf(loginInfo.ssouid), loginInfo.iconUrl);
		Preference.getInstance_2().writeFullName(
				String.valueOf(loginInfo.ssouid), loginInfo.fullname);

		// 设置缓存
		ApiCache
				.setNowCacheFlag("login.html" + loginInfo.ssouid);
	}

	/**
	 * 插入登录信息
	 */
	public static void insertUser(String uid, String userPsw, String userName) {
		// The existence check uses the uid from PageExtra, not the uid parameter.
		boolean flag = UserService.hasUser(PageExtra.getUid());
		String password = "";
		// A null or empty password is stored as "".
		if (StringUtil.isNotNull(userPsw)) {
			try {
				// The uid string is the encryption key; the encrypted-password flag is set only if
				// encryption succeeds.
				password = AES.encrypt(uid, userPsw);
				Preference.getInstance_2().setChangEncryptPsw(uid, true);
			} catch (Exception e) {
				e.printStackTrace();
				// On encryption failure an empty password is stored instead.
				password = "";
			}
		}

		if (flag) {
			// An existing record has only its password updated; userName is used only when
			// inserting a new record.
			UserService.updateUser(PageExtra.getUid(), password);
		} else {
			UserService.insertUser(PageExtra.getUid(), userName, password);
		}

		// The last login time is recorded on every call, for both insert and update.
		UserService.updateUserLastLoginTime(PageExtra.getUid(),
				DateUtil.getString(new Date()));
	}

	/**
	 * 推送消息相关的
	 * 
	 * @param context
	 * @param uid
	 */
	public static void setJpushAliasAndTags(Context context, String uid) {
		// The push service starts only when the network is available at login time.
		if (NetUtil.detectAvailable(context)) {
			Intent intent = new Intent(context, JpushService.class);
			context.startService(intent);
		}
	}

}
