package backend;

import static backend.Course.GSON;
import static backend.Course.nz;
import static backend.Course.path;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Replaces the member (passport) servers behind login and registration: the member login in XML
 * (MEMBER_API+USER_LOGIN, frame.extra.LoginRequest) and in JSON (the full URL in LoginUtils, used by
 * LoginDialog and RegisterDialog), registration (MEMBER_API+USER_REGISTER and courseapi+USER_REGISTER,
 * where frame.extra.RegisterRequest posts), the portal's user-name check (cmd=ucChkExist) and login
 * check (cmd=ucChkUserLogin, asked by WatchDog and, with selfsid=1, by LoginDisposeRequest), the
 * analytics uploads of a registered user and of the push token, and LoginRetryPwsActivity's
 * reset-password pair (MEMBER_API+USER_SEND_VERIFY_CODE sends a verify code to the bound mobile,
 * MEMBER_API+USER_MODIFY_PASSWORD sets a new password with it).
 * Users are the course users (stubs/data/course/users.json, through {@link Course}); their member
 * profiles (mobile, e-mail, avatar) come from stubs/data/member/members.json. Each login opens a new
 * session id, registered with Course so the course endpoints accept it; the user's previous login
 * is replaced: its sid is closed and the login check answers -7 for it. All changes stay in memory.
 */
public final class Member {
	/** Login and registration succeeded (member codes). */
	static final String OK = "0";
	/** Missing parameter or wrong signature: "参数错误" in LoginUtils, "学员代码认证错误" in RegisterDialog. */
	static final String BAD_PARAM = "-1";
	/** Registration: the user name is taken ("学员代码已存在"). */
	static final String NAME_TAKEN = "-2";
	/** Wrong password: LoginActivity shows login_error_pass, LoginUtils "认证错误". */
	static final String WRONG_PASSWORD = "-4";
	/** No such user: LoginActivity shows login_error_username. */
	static final String NO_USER = "-5";
	/** Login check: the sid was replaced by a newer login of the user (WatchDog's kick code). */
	static final String KICKED = "-7";
	/** Login check: unknown sid. */
	static final String NOT_LOGGED_IN = "-9";
	/** Portal and reset-password success. */
	static final String PORTAL_OK = "1";
	/** Reset password: no user has this mobile bound. */
	static final String NO_MOBILE = "-3";
	/** Reset password: wrong or expired verify code. */
	static final String BAD_CODE = "-4";

	/** Keys the app signs with (placeholders, the same literals as in the app's code). */
	static final String LOGIN_KEY = "YOUR_LOGIN_KEY";
	static final String MEMBER_KEY = "YOUR_MEMBER_KEY";
	static final String PERSONAL_KEY = "YOUR_PERSONAL_KEY";
	static final String CHECKNAME_KEY = "YOUR_CHECKNAME_KEY";
	static final String LOGIN_CHECK_KEY = "YOUR_LOGIN_CHECK_KEY";
	static final String ANALYSIS_KEY = "YOUR_ANALYSIS_KEY";

	static final String MEMBER_HOST = "member.portal.example";
	static final String PORTAL_HOST = "portal.example";
	static final String ANALYSIS_HOST = "manage.mobile.example";

	/** A verify code stays valid ten minutes. */
	static final long CODE_LIFE = 10 * 60 * 1000L;

	private static final SecureRandom RANDOM = new SecureRandom();

	static class Profile {
		String uid, mobile, email, imgurl;
	}

	static class VerifyCode {
		String code;
		long time;
	}

	static Properties config;
	/** uid -> member profile */
	static final Map<String, Profile> profiles = new LinkedHashMap<String, Profile>();
	/** uid -> sid of the user's current login */
	static final Map<String, String> current = new LinkedHashMap<String, String>();
	/** sid -> uid, logins replaced by a newer one */
	static final Map<String, String> replaced = new LinkedHashMap<String, String>();
	/** sids this server opened (the course seed sids are never closed here) */
	static final Set<String> issued = new HashSet<String>();
	/** uid -> last verify code sent */
	static final Map<String, VerifyCode> codes = new LinkedHashMap<String, VerifyCode>();
	/** push token -> uid (uploadToken) */
	static final Map<String, String> tokens = new LinkedHashMap<String, String>();
	/** uid -> member id (user name) reported by the registration analytics */
	static final Map<String, String> registered = new LinkedHashMap<String, String>();
	private static long serial;

	private Member() {
	}

	/** Loads the member profiles and registers the member routes; call after Course.install. */
	public static synchronized void install(Backend backend) throws IOException {
		config = Backend.config();
		synchronized (Course.data) {
			profiles.clear();
			current.clear();
			replaced.clear();
			issued.clear();
			codes.clear();
			tokens.clear();
			registered.clear();
			for (Profile p : loadProfiles(Paths.get("stubs/data/member/members.json"))) {
				profiles.put(p.uid, p);
			}
		}
		backend.route(path("MEMBER_API", "USER_LOGIN"), call -> login(call, PERSONAL_KEY, false));
		backend.route(MEMBER_HOST + "/mobile/member/login.shtm", call -> login(call, LOGIN_KEY, true));
		backend.route(path("MEMBER_API", "USER_REGISTER"), call -> register(call, PERSONAL_KEY));
		backend.route(path("courseapi", "USER_REGISTER"),
				call -> register(call, config.getProperty("PERSONAL_KEY1")));
		backend.route(PORTAL_HOST + "/api/index.php", Member::portal);
		backend.route(ANALYSIS_HOST + "/analysisApi/uploadToken.shtm", Member::uploadToken);
		backend.route(ANALYSIS_HOST + "/analysisApi/user/insertUser.shtm", Member::insertUser);
		// LoginRetryPwsActivity posts to MEMBER_API + these two keys
		if (config.getProperty("USER_SEND_VERIFY_CODE") != null) {
			backend.route(path("MEMBER_API", "USER_SEND_VERIFY_CODE"), Member::sendVerifyCode);
		}
		if (config.getProperty("USER_MODIFY_PASSWORD") != null) {
			backend.route(path("MEMBER_API", "USER_MODIFY_PASSWORD"), Member::modifyPassword);
		}
	}

	private static List<Profile> loadProfiles(Path file) throws IOException {
		try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
			JsonObject root = JsonParser.parseReader(in).getAsJsonObject();
			List<Profile> out = new ArrayList<Profile>();
			for (Profile p : GSON.fromJson(root.get("members"), Profile[].class)) {
				out.add(p);
			}
			return out;
		}
	}

	// ---- hooks for tests ----

	/** The sid of the user's current login, or null. */
	public static String currentSid(String uid) {
		synchronized (Course.data) {
			return current.get(uid);
		}
	}

	/** The last verify code sent to the user, or null (a test reads the "SMS" here). */
	public static String lastVerifyCode(String uid) {
		synchronized (Course.data) {
			VerifyCode code = codes.get(uid);
			return code == null ? null : code.code;
		}
	}

	// ---- endpoints ----

	/**
	 * Member login. Signed pkey=MD5(username+domain+passwd+memberlevel+key) and memberkey. Opens a
	 * new session that replaces the user's previous one. XML for LoginRequest, JSON for LoginUtils.
	 */
	static String login(Backend.Call call, String key, boolean json) {
		String name = nz(call.get("username"));
		String pwd = nz(call.get("passwd"));
		String code;
		CourseData.User user = null;
		Profile profile = null;
		String sid = null;
		if (name.trim().isEmpty() || pwd.isEmpty() || !signedMember(call, key)) {
			code = BAD_PARAM;
		} else {
			synchronized (Course.data) {
				String uid = Course.checkUser(name.trim(), pwd);
				if (uid == null) {
					code = Course.data.userByName(name.trim()) == null ? NO_USER : WRONG_PASSWORD;
				} else {
					code = OK;
					user = Course.data.user(uid);
					profile = profileOf(uid);
					sid = newSession(uid);
				}
			}
		}
		if (json) {
			JsonObject out = new JsonObject();
			out.addProperty("code", Integer.parseInt(code));
			if (user != null) {
				out.addProperty("ssouid", Integer.parseInt(user.uid));
				out.addProperty("username", user.name);
				out.addProperty("sid", sid);
				out.addProperty("fullname", nz(user.fullName));
				out.addProperty("iconUrl", nz(profile.imgurl));
				out.addProperty("mobilePhone", nz(profile.mobile));
				out.addProperty("email", nz(profile.email));
			} else {
				out.addProperty("msg", loginMessage(code));
			}
			return GSON.toJson(out);
		}
		StringBuilder xml = xmlStart();
		tag(xml, "code", code);
		if (user != null) {
			tag(xml, "ssouid", user.uid);
			tag(xml, "username", user.name);
			tag(xml, "sid", sid);
			tag(xml, "fullname", user.fullName);
			tag(xml, "imgurl", profile.imgurl);
			tag(xml, "mobile", profile.mobile);
			tag(xml, "email", profile.email);
		} else {
			tag(xml, "msg", loginMessage(code));
		}
		return xmlEnd(xml);
	}

	/**
	 * Registration: checks the signature and the fields (name 4-20, password 6-15, real name, a
	 * mobile number), then the name, then creates the user and logs it in. XML code, ssouid, sid.
	 */
	static String register(Backend.Call call, String key) {
		String name = nz(call.get("username")).trim();
		String pwd = nz(call.get("passwd"));
		String realName = nz(call.get("realname")).trim();
		String mobile = nz(call.get("mobile")).trim();
		StringBuilder xml = xmlStart();
		if (!signedMember(call, key) || name.length() < 4 || name.length() > 20 || pwd.length() < 6
				|| pwd.length() > 15 || realName.isEmpty() || !mobile.matches("1[3-9]\\d{9}")) {
			tag(xml, "code", BAD_PARAM);
			tag(xml, "msg", "参数错误");
			return xmlEnd(xml);
		}
		synchronized (Course.data) {
			if (Course.data.userByName(name) != null) {
				tag(xml, "code", NAME_TAKEN);
				tag(xml, "msg", "学员代码已存在");
				return xmlEnd(xml);
			}
			CourseData.User user = new CourseData.User();
			user.uid = nextUid();
			user.name = name;
			user.password = pwd;
			user.fullName = realName;
			Course.data.users.put(user.uid, user);
			Profile profile = new Profile();
			profile.uid = user.uid;
			profile.mobile = mobile;
			profile.email = "";
			profile.imgurl = "";
			profiles.put(user.uid, profile);
			tag(xml, "code", OK);
			tag(xml, "ssouid", user.uid);
			tag(xml, "sid", newSession(user.uid));
		}
		return xmlEnd(xml);
	}

	/** The portal's index.php: cmd=ucChkExist (name check) and cmd=ucChkUserLogin (login check). */
	static String portal(Backend.Call call) {
		String cmd = nz(call.get("cmd"));
		String time = nz(call.get("time"));
		String code;
		if ("ucChkExist".equals(cmd)) {
			String name = nz(call.get("username")).trim();
			if (name.isEmpty() || !Course.md5(CHECKNAME_KEY + time + cmd + name).equals(call.get("pkey"))) {
				code = BAD_PARAM;
			} else {
				synchronized (Course.data) {
					code = Course.data.userByName(name) != null ? "1" : "0";
				}
			}
		} else if ("ucChkUserLogin".equals(cmd)) {
			code = checkLogin(call, cmd, time);
		} else {
			code = BAD_PARAM;
		}
		StringBuilder xml = xmlStart();
		tag(xml, "code", code);
		return xmlEnd(xml);
	}

	/**
	 * Login check, signed MD5(key+time+cmd+sid+ssouid): 1 while the sid is the user's login, -7 once
	 * a newer login replaced it, -9 for an unknown sid. selfsid=1 makes a live sid the current one.
	 */
	private static String checkLogin(Backend.Call call, String cmd, String time) {
		String sid = nz(call.get("sid"));
		String uid = nz(call.get("ssouid"));
		if (sid.isEmpty() || uid.isEmpty()
				|| !Course.md5(LOGIN_CHECK_KEY + time + cmd + sid + uid).equals(call.get("pkey"))) {
			return BAD_PARAM;
		}
		synchronized (Course.data) {
			if (uid.equals(replaced.get(sid))) {
				return KICKED;
			}
			CourseData.User user = Course.data.userBySid(sid);
			if (user == null || !user.uid.equals(uid)) {
				return NOT_LOGGED_IN;
			}
			if ("1".equals(call.get("selfsid"))) {
				makeCurrent(uid, sid);
			}
			return PORTAL_OK;
		}
	}

	/** Push token of a device and its user (AToken). Signed MD5(time+key). */
	static String uploadToken(Backend.Call call) {
		String uid = nz(call.get("userid"));
		String token = nz(call.get("token"));
		if (token.isEmpty() || !Course.md5(nz(call.get("time")) + PERSONAL_KEY).equals(call.get("pkey"))) {
			return answer(BAD_PARAM, "参数错误");
		}
		synchronized (Course.data) {
			if (Course.data.user(uid) == null) {
				return answer(BAD_PARAM, "用户不存在");
			}
			tokens.put(token, uid);
		}
		return answer(PORTAL_OK, "上传成功");
	}

	/** Registered-user analytics (AUserRegister). Signed MD5(uid+channelID+appKey+time+key). */
	static String insertUser(Backend.Call call) {
		String uid = nz(call.get("uid"));
		String plain = uid + nz(call.get("channelID")) + nz(call.get("appKey")) + nz(call.get("time"));
		if (uid.isEmpty() || !Course.md5(plain + ANALYSIS_KEY).equals(call.get("pkey"))) {
			return answer(BAD_PARAM, "参数错误");
		}
		synchronized (Course.data) {
			if (Course.data.user(uid) == null) {
				return answer(BAD_PARAM, "用户不存在");
			}
			registered.put(uid, nz(call.get("memberid")));
		}
		return answer(PORTAL_OK, "提交成功");
	}

	/**
	 * Reset password, step 1: sends a six-digit code to the mobile's user. Signed
	 * MD5(mobile+domain+time+PERSONAL_KEY1). JSON code, msg, uid, verifycode (resetpwd.Parser).
	 */
	static String sendVerifyCode(Backend.Call call) {
		String mobile = nz(call.get("mobile")).trim();
		if (mobile.isEmpty() || !signedConfig(call, "PERSONAL_KEY1", "mobile", "domain", "time")) {
			return answer(BAD_PARAM, "参数错误");
		}
		synchronized (Course.data) {
			Profile profile = null;
			for (Profile p : profiles.values()) {
				if (mobile.equals(p.mobile) && Course.data.user(p.uid) != null) {
					profile = p;
					break;
				}
			}
			if (profile == null) {
				return answer(NO_MOBILE, "该手机号未绑定学员代码");
			}
			VerifyCode code = new VerifyCode();
			code.code = String.format("%06d", RANDOM.nextInt(1000000));
			code.time = System.currentTimeMillis();
			codes.put(profile.uid, code);
			JsonObject out = new JsonObject();
			out.addProperty("code", PORTAL_OK);
			out.addProperty("msg", "验证码已发送");
			out.addProperty("uid", profile.uid);
			out.addProperty("verifycode", code.code);
			return GSON.toJson(out);
		}
	}

	/**
	 * Reset password, step 2: sets the password (6-15 characters) when the verify code is the one
	 * last sent to the user and not expired; the code is then used up. Signed
	 * MD5(uid+verifycode+passwd+time+PERSONAL_KEY1). JSON code, msg.
	 */
	static String modifyPassword(Backend.Call call) {
		String uid = nz(call.get("uid"));
		String pwd = nz(call.get("passwd"));
		String given = nz(call.get("verifycode"));
		if (uid.isEmpty() || given.isEmpty()
				|| !signedConfig(call, "PERSONAL_KEY1", "uid", "verifycode", "passwd", "time")) {
			return answer(BAD_PARAM, "参数错误");
		}
		if (pwd.length() < 6 || pwd.length() > 15) {
			return answer(BAD_PARAM, "密码长度应为6到15位");
		}
		synchronized (Course.data) {
			CourseData.User user = Course.data.user(uid);
			VerifyCode code = codes.get(uid);
			if (user == null || code == null || !code.code.equals(given)
					|| System.currentTimeMillis() - code.time > CODE_LIFE) {
				return answer(BAD_CODE, "验证码错误或已过期");
			}
			user.password = pwd;
			codes.remove(uid);
		}
		return answer(PORTAL_OK, "密码修改成功");
	}

	// ---- sessions ----

	/** Opens a new session for the user and makes it the current login. Caller holds Course.data. */
	private static String newSession(String uid) {
		String sid = Course.md5("member-session:" + uid + ":" + (++serial) + ":" + System.nanoTime())
				.substring(0, 24);
		issued.add(sid);
		Course.registerSession(sid, uid);
		makeCurrent(uid, sid);
		return sid;
	}

	/** The user's previous login is replaced; a sid this server opened is closed. */
	private static void makeCurrent(String uid, String sid) {
		String old = current.put(uid, sid);
		if (old != null && !old.equals(sid)) {
			replaced.put(old, uid);
			if (issued.contains(old)) {
				Course.closeSession(old);
			}
		}
	}

	private static String nextUid() {
		int max = 1000;
		for (String uid : Course.data.users.keySet()) {
			try {
				max = Math.max(max, Integer.parseInt(uid));
			} catch (NumberFormatException e) {
				// non-numeric ids don't take part
			}
		}
		return String.valueOf(max + 1);
	}

	static Profile profileOf(String uid) {
		Profile p = profiles.get(uid);
		if (p == null) {
			p = new Profile();
			p.uid = uid;
			p.mobile = "";
			p.email = "";
			p.imgurl = "";
			profiles.put(uid, p);
		}
		return p;
	}

	// ---- helpers ----

	/** pkey = MD5(username+domain+passwd+memberlevel+key), and the app's memberkey. */
	private static boolean signedMember(Backend.Call call, String key) {
		String plain = nz(call.get("username")) + nz(call.get("domain")) + nz(call.get("passwd"))
				+ nz(call.get("memberlevel")) + key;
		return MEMBER_KEY.equals(call.get("memberkey")) && Course.md5(plain).equals(call.get("pkey"));
	}

	private static boolean signedConfig(Backend.Call call, String keyName, String... fields) {
		return Course.signed(call, "pkey", keyName, fields);
	}

	private static String loginMessage(String code) {
		switch (code) {
		case WRONG_PASSWORD:
			return "密码错误";
		case NO_USER:
			return "用户不存在";
		default:
			return "参数错误";
		}
	}

	private static String answer(String code, String msg) {
		JsonObject out = new JsonObject();
		out.addProperty("code", code);
		out.addProperty("msg", msg);
		return GSON.toJson(out);
	}

	private static StringBuilder xmlStart() {
		return new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><root>");
	}

	private static String xmlEnd(StringBuilder xml) {
		return xml.append("</root>").toString();
	}

	private static void tag(StringBuilder xml, String name, String value) {
		xml.append('<').append(name).append('>').append(esc(nz(value))).append("</").append(name).append('>');
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
