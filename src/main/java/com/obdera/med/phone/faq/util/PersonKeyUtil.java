/*
 * Maps the configured "domain" property to per-site values: an accounting-site flag, a person key,
 * a category id and a site id. Each method reads the property again from BaseConfig on every call
 * and compares it with fixed domain strings, so no state is cached and every answer follows the
 * current configuration. The domain value must be non-null, since equals is called on it. Unlisted
 * domains fall back to false, null, 16 or the empty string, depending on the method.
 */
package com.obdera.med.phone.faq.util;

import com.obdera.frame.extra.BaseConfig;

/**
 * 配置文件util
 * 
 * @ClassName: PersonKeyUtil
 * 
 */
public class PersonKeyUtil {

	/**
	 * 当前domain是否为会计站点
	 * 
	 * @return
	 */
	public static boolean isChinacc() {
		boolean isChinacc = false;
		String sitename = BaseConfig.getInstance().getConfig().getProperty("domain");
		// Only this one domain counts as the accounting site; site-b shares its person key in
		// getPersonKey but still returns false here.
		if (sitename.equals("@site-a.example")) {
			isChinacc = true;
		}

		return isChinacc;
	}

	/**
	 * @return personKey 通过问答网个人中心Api接口返回, 获取不同产品的key值方法
	 */
	public static String getPersonKey() {
		String personKey = null;
		String sitename = BaseConfig.getInstance().getConfig().getProperty("domain");
		// These two domains share one key, and any domain not listed leaves personKey null rather
		// than throwing.
		if (sitename.equals("@site-a.example") || sitename.equals("@site-b.example")) {
			personKey = "PERSON_KEY_SITE_A";
		} else if (sitename.equals("@site-c.example")) {
			personKey = "PERSON_KEY_SITE_C";
		} else if (sitename.equals("@site-d.example")) {
			personKey = "PERSON_KEY_SITE_D";
		} else if (sitename.equals("@site-e.example")) {
			personKey = "PERSON_KEY_SITE_E";
		} else if (sitename.equals("@site-f.example")) {
			personKey = "PERSON_KEY_SITE_F";
		} else if (sitename.equals("@site-g.example")) {
			personKey = "PERSON_KEY_SITE_G";
		} else if (sitename.equals("@site-h.example")) {
			personKey = "PERSON_KEY_SITE_H";
		} else if (sitename.equals("@site-i.example")) {
			personKey = "PERSON_KEY_SITE_I";
		}

		return personKey;
	}

	/**
	 * @return Category 问答网参数
	 */
	public static int getCategoryID(String type) {
		// -1 survives only for the site-d domain when type is neither "200" nor "100". For
		// example, site-d with type "100" returns 2. type is read only in that branch, so other
		// domains accept a null type.
		int categoryID = -1;
		String sitename = BaseConfig.getInstance().getConfig().getProperty("domain");

		if (sitename.equals("@site-c.example")) {
			categoryID = 26;
		} else if (sitename.equals("@site-d.example")) {
			if (type.equals("200")) {
				categoryID = 3;
			} else if (type.equals("100")) {
				categoryID = 2;
			}
		} else if (sitename.equals("@site-h.example") || sitename.equals("@site-g.example")) {
			categoryID = 9;
		} else {
			categoryID = 16;
		}

		return categoryID;
	}

	/**
	 * @func siteid 问答专用, 按domain取值, 未匹配时为空串
	 * @result siteid
	 */
	public static String getSiteid() {
		String siteid = "";
		String sitename = BaseConfig.getInstance().getConfig().getProperty("domain");
		// site-i has a person key but no site id here, so it falls through to the empty string.
		if (sitename.equals("@site-a.example")) {
			siteid = "270";
		} else if (sitename.equals("@site-d.example")) {
			siteid = "146";
		} else if (sitename.equals("@site-b.example")) {
			siteid = "4";
		} else if (sitename.equals("@site-c.example")) {
			siteid = "260";
		} else if (sitename.equals("@site-e.example")) {
			siteid = "147";
		} else if (sitename.equals("@site-g.example")) {
			siteid = "218";
		} else if (sitename.equals("@site-h.example")) {
			siteid = "25";
		} else if (sitename.equals("@site-f.example")) {
			siteid = "58";
		}
		return siteid;
	}

}
