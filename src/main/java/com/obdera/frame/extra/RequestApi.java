/*
 * Builds signed request URLs and form parameters for the app's account, analytics and
 * recommendation endpoints, chosen by RequestType. getRequestUrl(EnumType) reads the caller's data
 * from the type's arg and fills a parameter map whose pkey field is an MD5 over values such as
 * time, keys and user fields. It passes that map, with the address from getApi, to the static
 * getRequestUrl, which appends each entry as a query parameter. getPostParams builds bodies for
 * REQUEST_PHONE and REQUEST_CHECKSIGN, whose getRequestUrl cases return only the bare address.
 */
package com.obdera.frame.extra;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.obdera.frame.bean.FeedbackInfo;
import com.obdera.frame.bean.LoginInfo;
import com.obdera.frame.bean.RegisterInfo;
import com.obdera.frame.constant.API;
import com.obdera.frame.constant.RequestType;
import com.obdera.frame.crypto.MD5;
import com.obdera.frame.impl.EnumType;
import com.obdera.frame.utils.AppUtil;
import com.obdera.frame.utils.DateUtil;
import com.obdera.frame.utils.PhoneUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;

public class RequestApi implements API {
	protected Context context;
	protected Properties pro;

	public RequestApi(Context context) {
		this.context = context;
		pro = BaseConfig.getInstance().getConfig();
	}

	/**
	 * Returns "" for anything that is not a RequestType or has no case. Every map starts with a
	 * random long, and time is formatted once so the hashed value matches the sent time field.
	 */
	public String getRequestUrl(EnumType enumType) {
		String _url = "";
		if (enumType instanceof RequestType) {
			RequestType rt = (RequestType) enumType;
			Map<String, String> params = new HashMap<String, String>();
			params.put("random", String.valueOf(new Random().nextLong()));
			String time = DateUtil.getDateString(new Date());
			Object obj = null;
			// When arg is null, obj stays null and the login, register and feedback cases fall
			// back to empty strings. The CHECKNAME, TOKEN, MEMBERLEVEL and USEITME cases call
			// rt.arg.arg1() directly, so they expect arg to be set.
			if (rt.arg != null)
				obj = rt.arg.object();
			switch (rt) {
			case REQUEST_LOGIN:
				String userName = "";
				String userPsw = "";
				if (obj != null && obj instanceof LoginInfo) {
					LoginInfo info = (LoginInfo) obj;
					userName = info.userName;
					userPsw = info.password;
				}
				String Domain = pro.getProperty("domain");
				String PersonalKey = "android";
				String PersonalKey1 = "YOUR_PERSONAL_KEY";
				// The hash uses the same order as registration (user name, domain, password,
				// "android", personal key), but here the name is not trimmed.
				String Pkey = MD5.getMD5(userName + Domain + userPsw
						+ PersonalKey + PersonalKey1);
				params.put("mid", PhoneUtil.getDeviceUniqueID(context));
				params.put("username", userName);
				params.put("passwd", userPsw);
				params.put("pkey", Pkey);
				params.put("domain", Domain);
				params.put("memberlevel", PersonalKey);
				params.put("memberkey", "YOUR_MEMBER_KEY");
				_url = getRequestUrl(getApi(enumType), params);
				break;
			case REQUEST_RESGITER:
				String Username = "";
				String Userpass = "";
				String RealName = "";
				String Callphone = "";
				if (obj != null && obj instanceof RegisterInfo) {
					RegisterInfo info = (RegisterInfo) obj;
					Username = info.userName;
					Userpass = info.password;
					RealName = info.realName;
					Callphone = info.callPhone;
				}
				String Domain1 = pro.getProperty("domain");
				String PersonalKey2 = "android";
				String PersonalKey11 = "YOUR_PERSONAL_KEY";
				// Only the user name and real name are trimmed; the password and mobile go in as
				// given. The hash uses the trimmed name so that it matches the sent field.
				String PKey = MD5.getMD5(Username.trim() + Domain1 + Userpass
						+ PersonalKey2 + PersonalKey11);
				params.put("mid", PhoneUtil.getDeviceUniqueID(context));
				params.put("username", Username.trim());
				params.put("passwd", Userpass);
				params.put("realname", RealName.trim());
				params.put("mobile", Callphone);
				params.put("pkey", PKey);
				params.put("domain", Domain1);
				params.put("memberlevel", PersonalKey2);
				params.put("memberkey", "YOUR_MEMBER_KEY");
				params.put("appKey", PhoneUtil.getAppKey(context));
				params.put("level", PhoneUtil.getUnionID(context));
				_url = getRequestUrl(getApi(enumType), params);
				break;
			case REQUEST_FEEDBACK:
				String content = "";
				String email = "";
				if (obj != null && obj instanceof FeedbackInfo) {
					FeedbackInfo info = (FeedbackInfo) obj;
					content = info.content;
					email = info.email;
				}
				params.put("time", time);
				// This pkey depends only on the time string, so it can be checked against the time
				// field sent with it.
				String pkey = MD5.getMD5(time
						+ "YOUR_PERSONAL_KEY");
				params.put("pkey", pkey);
				params.put("deviceid", PhoneUtil.getDeviceUniqueID(context));
				params.put("appkey", PhoneUtil.getAppKey(context));
				params.put("version", PhoneUtil.getVerName(context));
				params.put("content", content);
				params.put("email", email);
				_url = getRequestUrl(getApi(enumType), params);
				break;
			case REQUEST_PHONE:
				// Its fields come from getPostParams, so no query string is added.
				_url = getApi(enumType);
				break;
			case REQUEST_CHECKNAME:
				String act = "ucChkExist";
				String username = rt.arg.arg1();
				// The hash covers the key, time, command name and the user name from arg1, in that
				// order.
				String pkey2 = MD5.getMD5("YOUR_CHECKNAME_KEY" + time + act + username);
				params.put("cmd", act);
				params.put("username", username);
				params.put("pkey", pkey2);
				params.put("time", time);
				_url = getRequestUrl(getApi(enumType), params);
				break;
			case REQUEST_CHECKSIGN:
				_url = getApi(enumType);
				break;
			case REQUEST_TOKEN:
				String userId = rt.arg.arg1();
				String appkey = PhoneUtil.getAppKey(context);
				String androidid = PhoneUtil.getAndroidID(context);
				params.put("time", time);
				String pkey3 = MD5.getMD5(time + "YOUR_PERSONAL_KEY");
				params.put("pkey", pkey3);
				params.put("platform", "1");
				params.put("appkey", appkey);
				params.put("userid", userId);
				// Joins the app key and Android ID with an underscore; for example, key "abc" and
				// ID "123" give "abc_123".
				params.put("token", appkey + "_" + androidid);
				_url = getRequestUrl(getApi(enumType), params);
				break;
			case REQUEST_MEMBERLEVEL:
				String memberlevel = rt.arg.arg1();
				params.put("time", time);
				String deviceid = PhoneUtil.getDeviceUniqueID(context);
				String appkey1 = PhoneUtil.getAppKey(context);
				params.put("appkey", appkey1);
				params.put("deviceid", deviceid);
				params.put("memberLevel", memberlevel);
				// Signature order is app key, member level, device id, time, then personal key.
				String pkey5 = MD5.getMD5(appkey1 + memberlevel + deviceid
						+ time + "YOUR_PERSONAL_KEY");
				params.put("pkey", pkey5);
				_url = getRequestUrl(getApi(enumType), params);
				break;
			case REQUEST_USEITME:
				params.put("time", time);
				String pkey4 = MD5.getMD5(time
						+ "YOUR_PERSONAL_KEY");
				params.put("pkey", pkey4);
				params.put("deviceid", PhoneUtil.getDeviceUniqueID(context));
				params.put("appkey", PhoneUtil.getAppKey(context));
				params.put("totaltime", rt.arg.arg1());
				_url = getRequestUrl(getApi(enumType), params);
				break;
			case REQUEST_RECOMMEND:
				String key = "YOUR_APP_KEY";
				// The APPKEY meta-data value replaces the default key; if the package lookup
				// throws NameNotFoundException, the default stays.
				try {
					ApplicationInfo ai = context
							.getPackageManager()
							.getApplicationInfo(context.getPackageName(),
									PackageManager.GET_META_DATA);
					key = ai.metaData.getString("APPKEY");
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				// preTime is always sent as an empty value.
				String preTime = "";
				// This case formats time with DateUtil.getString, and the same ptime is both
				// hashed and sent.
				String ptime = DateUtil.getString(new Date());
				String pkey6 = MD5.getMD5(ptime + key
						+ "YOUR_PERSONAL_KEY");
				params.put("pkey", pkey6);
				params.put("time", ptime);
				params.put("appKey", key);
				params.put("preTime", preTime);
				_url = getRequestUrl(getApi(enumType), params);
				break;
			default:
				break;
			}
		}
		return _url;
	}

	/**
	 * Returns an empty map for types other than REQUEST_PHONE and REQUEST_CHECKSIGN; REQUEST_PHONE
	 * expects rt.arg to be set.
	 */
	public Map<String, String> getPostParams(RequestType rt) {
		Map<String, String> params = new HashMap<String, String>();
		String appkey = PhoneUtil.getAppKey(context);
		String time = DateUtil.getDateString(new Date());
		switch (rt) {
		case REQUEST_PHONE:
			String content = rt.arg.arg1();
			params.put("time", time);
			String pkey = MD5.getMD5(time + "YOUR_PERSONAL_KEY");
			params.put("pkey", pkey);
			params.put("appkey", appkey);
			params.put("content", content);
			break;
		case REQUEST_CHECKSIGN:
			String sign = AppUtil.getPublicKey(context);
			// Hashes the app key, the public key from AppUtil, time and personal key in that
			// order, and sends that public key as sign.
			String pk = MD5.getMD5(appkey + sign + time
					+ "YOUR_PERSONAL_KEY");
			params.put("time", time);
			params.put("pkey", pk);
			params.put("sign", sign);
			params.put("appkey", appkey);
			break;
		default:
			break;
		}
		return params;
	}

	/**
	 * Login and register join MEMBER_API with a path property, the other types map to fixed
	 * addresses, and unknown types give "".
	 */
	public String getApi(EnumType enumType) {
		String _url = "";
		if (enumType instanceof RequestType) {
			RequestType rt = (RequestType) enumType;
			switch (rt) {
			case REQUEST_LOGIN:
				_url = (new StringBuilder(String.valueOf(pro.getProperty("MEMBER_API"))))
						.append(pro.getProperty("USER_LOGIN")).toString();
				break;
			case REQUEST_RESGITER:
				_url = (new StringBuilder(String.valueOf(pro.getProperty("MEMBER_API"))))
						.append(pro.getProperty("USER_REGISTER")).toString();
				break;
			case REQUEST_FEEDBACK:
				_url = "http://manage.mobile.example/analysisApi/uploadFeedback.shtm";
				break;
			case REQUEST_PHONE:
				_url = "http://manage.mobile.example/analysisApi/batchUploadBaseInfo.shtm";
				break;
			case REQUEST_CHECKNAME:
				_url = "http://portal.example/api/index.php";
				break;
			case REQUEST_CHECKSIGN:
				_url = "http://manage.mobile.example/analysisApi/checkSign.shtm";
				break;
			case REQUEST_TOKEN:
				_url = "http://manage.mobile.example/analysisApi/uploadToken.shtm";
				break;
			case REQUEST_MEMBERLEVEL:
				_url = "http://manage.mobile.example/analysisApi/updateAppMemberLevel.shtm";
				break;
			case REQUEST_USEITME:
				_url = "http://manage.mobile.example/analysisApi/uploadUseTime.shtm";
				break;
			case REQUEST_RECOMMEND:
				_url = "http://manage.mobile.example/analysisApi/getReccommendList.shtm";
				break;
			default:
				break;
			}
		}
		return _url;
	}

	/**
	 * Returns url unchanged when url or params is null. Uri.Builder encodes each key and value,
	 * and HashMap iteration sets the parameter order; for example, base plus {a=1} gives base?a=1.
	 */
	public static String getRequestUrl(String url, Map<String, String> params) {
		if (url != null && params != null) {
			Uri.Builder builder = Uri.parse(url).buildUpon();
			Set<Map.Entry<String, String>> set = params.entrySet();
			for (Map.Entry<String, String> entry : set) {
				builder.appendQueryParameter(entry.getKey(), entry.getValue());
			}
			url = builder.toString();
		}
		return url;
	}
}
