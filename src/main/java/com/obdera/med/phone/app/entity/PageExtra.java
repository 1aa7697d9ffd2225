/*
 * Keeps the current session in static fields: user id, sid, user name, login and purchase flags,
 * and the selected subject, topic and major. Each change is mirrored into Preference. Every getter
 * and setter first calls restore, which loads all fields from Preference once, on the first call
 * made while an application context exists; until then the fields hold their empty defaults.
 * Setters update memory first, then persist when a Preference is available, so without a context
 * values live only in memory.
 */
package com.obdera.med.phone.app.entity;

import com.obdera.frame.activity.BaseApplication;
import com.obdera.med.phone.app.config.Preference;

/**
 * 当前会话: 登录用户和所选科目. 值放在静态字段中, 同时写入Preference, 重启后从中恢复.
 */
public class PageExtra {
	/**
	 * Set only after a Preference was actually read, so calls made before the application context
	 * exists keep retrying the load on later access.
	 */
	private static boolean restored;
	private static String uid = "";
	private static String sid = "";
	private static String userName = "";
	private static boolean login;
	private static boolean buy;
	private static String subjectid = "";
	private static String subjectName = "";
	private static String topicid = "";
	private static String majorid = "";

	/** 没有应用上下文时(如纯单元测试)只用内存中的值 */
	private static Preference pref() {
		if (BaseApplication.mContext == null) {
			return null;
		}
		return Preference.getInstance_2();
	}

	/** 第一次访问时从Preference读回上次保存的会话 */
	private static synchronized void restore() {
		if (restored) {
			return;
		}
		Preference p = pref();
		if (p == null) {
			return;
		}
		// Marked before the reads so later calls return at once. The flag is never reset, so
		// values written to Preference by other code are not read again.
		restored = true;
		uid = p.getString(Preference.EXTRA_UID, "");
		sid = p.readSID();
		userName = p.readUserName();
		login = p.readIsLogin();
		buy = p.getBoolean(Preference.EXTRA_BUY, false);
		subjectid = p.readSubjectID();
		subjectName = p.readSubjectName();
		topicid = p.readTopicID();
		majorid = p.getString(Preference.EXTRA_MID, "");
	}

	public static String getUid() {
		restore();
		return uid;
	}

	public static void setUid(String value) {
		// Restoring before assigning matters: otherwise a later first restore would overwrite this
		// new value with the stale saved one. The other setters follow the same order.
		restore();
		uid = value;
		Preference p = pref();
		if (p != null) {
			p.saveString(Preference.EXTRA_UID, value);
		}
	}

	public static String getSid() {
		restore();
		return sid;
	}

	public static void setSid(String value) {
		restore();
		sid = value;
		Preference p = pref();
		if (p != null) {
			p.writeSID(value);
		}
	}

	public static String getUserName() {
		restore();
		return userName;
	}

	public static void setUserName(String value) {
		restore();
		userName = value;
		Preference p = pref();
		if (p != null) {
			p.writeUserName(value);
		}
	}

	public static boolean isLogin() {
		restore();
		return login;
	}

	public static void setLogin(boolean value) {
		restore();
		login = value;
		Preference p = pref();
		if (p != null) {
			p.writeIsLogin(value);
		}
	}

	/** 当前科目是否已购买 */
	public static boolean isBuy() {
		restore();
		return buy;
	}

	public static void setBuy(boolean value) {
		restore();
		buy = value;
		Preference p = pref();
		if (p != null) {
			p.saveBoolean(Preference.EXTRA_BUY, value);
		}
	}

	public static String getSubjectid() {
		restore();
		return subjectid;
	}

	public static void setSubjectid(String value) {
		restore();
		subjectid = value;
		Preference p = pref();
		if (p != null) {
			p.writeSubjectID(value);
		}
	}

	public static String getSubjectName() {
		restore();
		return subjectName;
	}

	public static void setSubjectName(String value) {
		restore();
		subjectName = value;
		Preference p = pref();
		if (p != null) {
			p.writeSubjectName(value);
		}
	}

	public static String getTopicid() {
		restore();
		return topicid;
	}

	public static void setTopicid(String value) {
		restore();
		topicid = value;
		Preference p = pref();
		if (p != null) {
			p.writeTopicID(value);
		}
	}

	public static String getMajorid() {
		restore();
		return majorid;
	}

	public static void setMajorid(String value) {
		restore();
		majorid = value;
		Preference p = pref();
		if (p != null) {
			p.saveString(Preference.EXTRA_MID, value);
		}
	}
}
