/*
 * Builds the signed request URLs for the study-report and course-shop endpoints, plus the cache
 * keys for the report data. Each URL method hands its parameter names and values to shopUrl in a
 * fixed order. shopUrl looks up the base and path as property names in BaseConfig, appends a
 * timestamp and adds the pkey signature. Because the signature concatenates values in argument
 * order, reordering the pairs in any method changes the pkey. The key methods only combine uid and
 * courseID under a per-report prefix and touch no configuration.
 */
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

	// ---- 选课中心: 专业, 科目和课程, 购物车, 订单与支付 ----

	/** 全部专业及其科目(同试听课程的专业接口) */
	public static String getAllMajorUrl() {
		// deviceID is always "0", and that value still enters the signature as the whole plain
		// text before the time.
		return shopUrl("courseapi", "COURSE_MAJOR_INTERFACE", "deviceID", "0");
	}

	/** 专业下的科目和课程 */
	public static String getSubjectAndCourseUrl(int majorId) {
		// The int id is turned into its decimal text, which is used both in the query and in the
		// signature.
		return shopUrl("courseapi", "SHOP_SUBJECT_COURSE", "courseEduID", String.valueOf(majorId));
	}

	/** 一个科目下的课程 */
	public static String getCourseListUrl(String courseId) {
		return shopUrl("courseapi", "SHOP_COURSE_LIST", "eduSubjectID", courseId);
	}

	/** 专业介绍图片 */
	public static String getIntroduceUrl(String majorId) {
		return shopUrl("courseapi", "SHOP_INTRODUCE", "courseEduID", majorId);
	}

	/** 提交本地购物车, 返回服务器端的已选课程 */
	public static String getSyncCartUrl(String uid, String courseids) {
		return shopUrl("courseapi", "SHOP_CART_SYNC", "uid", uid, "courseids", courseids);
	}

	/** 从服务器端购物车删除课程 */
	public static String getDeleteCartUrl(String uid, String courseids) {
		return shopUrl("courseapi", "SHOP_CART_DELETE", "uid", uid, "courseids", courseids);
	}

	/** 订单报价(XML), 同时生成该用户的待付订单 */
	public static String getOrderUrl(String uid, String courseids) {
		return shopUrl("payapi", "SHOP_ORDER", "uid", uid, "courseids", courseids);
	}

	/** 账户支付: 开通待付订单中的课程 */
	public static String getOpenCourseUrl(String uid) {
		return shopUrl("payapi", "SHOP_OPEN_COURSE", "uid", uid);
	}

	/** 支付宝订单签名 */
	public static String getSignUrl(String uid, String money, int payType) {
		// Signed plain text is uid, then money, then payType as decimal text, in that order.
		return shopUrl("payapi", "SHOP_ALIPAY_SIGN", "uid", uid, "money", money, "payType", String.valueOf(payType));
	}

	/** 银联交易流水号 */
	public static String getTransactionNumUrl(String sid, String orderId, String payMoney) {
		// The parameter name orderID differs in case from the Java argument, and only this name is
		// sent.
		return shopUrl("payapi", "SHOP_UNIONPAY_TN", "sid", sid, "orderID", orderId, "payMoney", payMoney);
	}

	/** 银联支付结果的后台确认 */
	public static String getPayNotifyUrl(String sid, String exterNalId) {
		return shopUrl("payapi", "SHOP_UNIONPAY_NOTIFY", "sid", sid, "exterNalId", exterNalId);
	}

	/** names and values in pairs; all values, then time and PERSONAL_KEY3, are signed */
	private static String shopUrl(String base, String path, String... pairs) {
		// The time is taken once, so the time parameter and the time inside the signature always
		// match.
		String time = DateUtil.getString(new Date());
		// LinkedHashMap keeps the parameters in argument order, with time and pkey added last.
		Map<String, String> map = new LinkedHashMap<String, String>();
		StringBuilder plain = new StringBuilder();
		for (int i = 0; i < pairs.length; i += 2) {
			// A null value becomes "" in both the query and the signature, so the request still
			// builds.
			String value = pairs[i + 1] == null ? "" : pairs[i + 1];
			map.put(pairs[i], value);
			plain.append(value);
		}
		map.put("time", time);
		map.put("pkey", MD5.getMD5(plain + time + BaseConfig.getInstance().getProperty("PERSONAL_KEY3")));
		// base and path are property names such as courseapi and REPORT_QUESTION, and their
		// configured values are concatenated into the endpoint.
		String url = BaseConfig.getInstance().getProperty(base) + BaseConfig.getInstance().getProperty(path);
		return StringUtil.getRequestUrl(url, map);
	}
}
