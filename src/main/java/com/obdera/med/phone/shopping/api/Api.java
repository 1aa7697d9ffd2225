package com.obdera.med.phone.shopping.api;

import com.obdera.frame.crypto.MD5;
import com.obdera.frame.extra.BaseConfig;
import com.obdera.frame.utils.DateUtil;
import com.obdera.frame.utils.StringUtil;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 接口地址: 地址取自配置, 带时间戳和签名pkey(参数值依次相连, 加时间和PERSONAL_KEY3后取MD5).
 */
public class Api {

	// ---- 成绩分析(学习报告): 地址和缓存键 ----

	/** 综合分, 老师头像和评语 */
	public static String getCompositeScoreUrl(String uid, String courseID) {
		return shopUrl("courseapi", "REPORT_COMPOSITE_SCORE", "uid", uid, "courseID", courseID);
	}

	public static String getCompositeScoreKey(String uid, String courseID) {
		return "report_composite_" + uid + "_" + courseID;
	}

	/** 做题正确率与熟练度 */
	public static String getQuestionReportUrl(String uid, String courseID) {
		return shopUrl("courseapi", "REPORT_QUESTION", "uid", uid, "courseID", courseID);
	}

	public static String getQuestionReportKey(String uid, String courseID) {
		return "report_question_" + uid + "_" + courseID;
	}

	/** 做题进度 */
	public static String getQuestionProgressUrl(String uid, String courseID) {
		return shopUrl("courseapi", "REPORT_QUESTION_PROGRESS", "uid", uid, "courseID", courseID);
	}

	public static String getQuestionProgressKey(String uid, String courseID) {
		return "report_question_progress_" + uid + "_" + courseID;
	}

	/** 做题的章节分布 */
	public static String getQuestionAssignUrl(String uid, String courseID) {
		return shopUrl("courseapi", "REPORT_QUESTION_ASSIGN", "uid", uid, "courseID", courseID);
	}

	public static String getQuestionAssignKey(String uid, String courseID) {
		return "report_question_assign_" + uid + "_" + courseID;
	}

	/** 听课进度 */
	public static String getCourseProgressUrl(String uid, String courseID) {
		return shopUrl("courseapi", "REPORT_COURSE_PROGRESS", "uid", uid, "courseID", courseID);
	}

	public static String getCourseProgressKey(String uid, String courseID) {
		return "report_course_progress_" + uid + "_" + courseID;
	}

	/** 各科听课占比和章节听课时长 */
	public static String getCourseAssignUrl(String uid, String courseID) {
		return shopUrl("courseapi", "REPORT_COURSE_ASSIGN", "uid", uid, "courseID", courseID);
	}

	public static String getCourseAssignKey(String uid, String courseID) {
		return "report_course_assign_" + uid + "_" + courseID;
	}

	/** names and values in pairs; all values, then time and PERSONAL_KEY3, are signed */
	private static String shopUrl(String base, String path, String... pairs) {
		String time = DateUtil.getString(new Date());
		Map<String, String> map = new LinkedHashMap<String, String>();
		StringBuilder plain = new StringBuilder();
		for (int i = 0; i < pairs.length; i += 2) {
			String value = pairs[i + 1] == null ? "" : pairs[i + 1];
			map.put(pairs[i], value);
			plain.append(value);
		}
		map.put("time", time);
		map.put("pkey", MD5.getMD5(plain + time + BaseConfig.getInstance().getProperty("PERSONAL_KEY3")));
		String url = BaseConfig.getInstance().getProperty(base) + BaseConfig.getInstance().getProperty(path);
		return StringUtil.getRequestUrl(url, map);
	}
}
