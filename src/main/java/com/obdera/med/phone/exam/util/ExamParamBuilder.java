/*
 * Builds request parameters for the exam API. Every builder starts from signed(), which adds
 * userID, the current date, a pkey MD5 digest of the user id, that date and a configured key, and
 * a fixed platformSource. Each public method then adds its own fields and returns the map, a full
 * URL or a bare query string. Several methods delegate to a sibling that sends the same fields.
 */
package com.obdera.med.phone.exam.util;

import android.content.Context;

import com.obdera.frame.crypto.MD5;
import com.obdera.frame.extra.BaseConfig;
import com.obdera.frame.utils.StringUtil;
import com.obdera.med.phone.app.entity.PageExtra;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 题库接口的请求参数: 每组都带用户 (userID)、日期 (time) 和签名 pkey = MD5(userID + time + PERSONAL_KEY3).
 */
public class ExamParamBuilder {
	private Context context;

	public ExamParamBuilder(Context context) {
		this.context = context;
	}

	/** 签过名的基本参数 */
	private Map<String, String> signed() {
		Map<String, String> params = new HashMap<String, String>();
		// A missing user id becomes the empty string, so the userID field and the digest input
		// still agree.
		String uid = PageExtra.getUid() == null ? "" : PageExtra.getUid();
		// The date has day precision in the device's time zone, so the signature for a user stays
		// the same for the whole day.
		String time = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		params.put("userID", uid);
		params.put("time", time);
		params.put("pkey", MD5.getMD5(uid + time + config("PERSONAL_KEY3")));
		params.put("platformSource", "1");
		return params;
	}

	private static String config(String key) {
		return BaseConfig.getInstance().getConfig().getProperty(key);
	}

	/** 一次答卷记录的作答情况 */
	public String getRecordUrl(String recordId, String paperViewId) {
		Map<String, String> params = signed();
		params.put("paperScoreID", recordId);
		params.put("paperViewID", paperViewId);
		// Returns a complete URL built from the configured host and path, not a parameter map.
		return StringUtil.getRequestUrl(config("examapi") + config("EXAM_GET_USER_LOG_PAPERSCORE"), params);
	}

	/** 收藏或取消收藏一道题 */
	public Map<String, String> getFavoriteParams(String questionId, String siteCourseId, String paperId, String flag) {
		Map<String, String> params = signed();
		params.put("questionID", questionId);
		params.put("siteCourseID", siteCourseId);
		params.put("paperID", paperId);
		params.put("flag", flag);
		return params;
	}

	/** 上传错题: json 为 {errors:[...]} */
	public Map<String, String> getErrorParams(String json, String flag) {
		Map<String, String> params = signed();
		params.put("json", json);
		params.put("flag", flag);
		return params;
	}

	/** 用户在一个题库的成绩记录 (paperViewId 为空时全部试卷) */
	public Map<String, String> buildPaperScoreParams(String paperViewId, String centerId) {
		Map<String, String> params = signed();
		params.put("paperViewID", paperViewId);
		params.put("centerID", centerId);
		return params;
	}

	/**
	 * Changes the given map and returns it, so it can be chained directly onto signed().
	 */
	private Map<String, String> page(Map<String, String> params, String pageIndex, String pageSize) {
		params.put("pageIndex", pageIndex);
		params.put("pageSize", pageSize);
		return params;
	}

	/** 用户的收藏题, 按知识点分组 */
	public Map<String, String> getFavoriteParams(String uid, String pageIndex, String pageSize) {
		// The user's identity comes from signed(), so only the paging fields are added here.
		return page(signed(), pageIndex, pageSize);
	}

	/** 用户的错题, 按知识点分组 */
	public Map<String, String> getErrorQuestionParams(String uid, String pageIndex, String pageSize) {
		return page(signed(), pageIndex, pageSize);
	}

	/** 一个知识点的收藏题 */
	public Map<String, String> getPointQuestionParams(String siteCourseId, String pointId, String pageIndex, String pageSize) {
		Map<String, String> params = page(signed(), pageIndex, pageSize);
		params.put("siteCourseID", siteCourseId);
		params.put("pointID", pointId);
		return params;
	}

	/** 一个知识点的错题 */
	public Map<String, String> getPointErrorParams(String siteCourseId, String pointId, String pageIndex, String pageSize) {
		// Sends exactly the same fields as getPointQuestionParams.
		return getPointQuestionParams(siteCourseId, pointId, pageIndex, pageSize);
	}

	/** 一门课的收藏题 */
	public Map<String, String> getCourseFavoriteParams(String siteCourseId, String pageIndex, String pageSize) {
		Map<String, String> params = page(signed(), pageIndex, pageSize);
		params.put("siteCourseID", siteCourseId);
		return params;
	}

	/** 一门课的错题 */
	public Map<String, String> getCourseErrorParams(String siteCourseId, String pageIndex, String pageSize) {
		// Sends exactly the same fields as getCourseFavoriteParams.
		return getCourseFavoriteParams(siteCourseId, pageIndex, pageSize);
	}

	/** 一个考试科目的题: kind "1" 收藏题, "2" 错题 */
	public Map<String, String> getSubjectQuestionParams(String eduSubjectId, String kind, String pageIndex, String pageSize) {
		Map<String, String> params = page(signed(), pageIndex, pageSize);
		params.put("eduSubjectID", eduSubjectId);
		params.put("kind", kind);
		return params;
	}

	/** 取消收藏一道题 */
	public Map<String, String> getDeleteFavoriteParams(String questionId, String siteCourseId, String paperId, String flag) {
		// Sends exactly the same fields as getFavoriteParams.
		return getFavoriteParams(questionId, siteCourseId, paperId, flag);
	}

	/** 自助练习的章节 (当前课程), 为查询串 */
	public String buildSelfHelpParams() {
		Map<String, String> params = signed();
		params.put("courseID", PageExtra.getSubjectid());
		// getRequestUrl is given an empty base, and everything after the first '?' is kept,
		// leaving only the encoded query. If there is no '?', indexOf gives -1 and substring(0)
		// returns the whole string.
		String url = StringUtil.getRequestUrl("", params);
		return url.substring(url.indexOf('?') + 1);
	}

	/** 按知识点、题型和题数出一套自助练习卷 */
	public Map<String, String> buildTaskPaperParams(String pointIDs, String questionTypes, String questionNum) {
		Map<String, String> params = signed();
		// The course comes from the current subject, not from a method argument.
		params.put("courseID", PageExtra.getSubjectid());
		params.put("pointIDs", pointIDs);
		params.put("questionTypes", questionTypes);
		params.put("questionNum", questionNum);
		return params;
	}
}
