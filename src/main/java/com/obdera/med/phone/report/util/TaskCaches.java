/*
 * Offers one typed getter per report endpoint. Each getter builds the request URL and the cache
 * key from the same uid and course ID through Api, then hands both to one shared Caches instance
 * that fetches, saves and returns the parsed bean. The getters differ only in the Api methods and
 * bean class they use, and each returns whatever Caches.get returns, including null.
 */
package com.obdera.med.phone.report.util;

import android.content.Context;

import com.obdera.med.phone.report.bean.ComplexInfoCell;
import com.obdera.med.phone.report.bean.CourseAssignCell;
import com.obdera.med.phone.report.bean.CourseProgressCell;
import com.obdera.med.phone.report.bean.QuestionAssignCell;
import com.obdera.med.phone.report.bean.QuestionCell;
import com.obdera.med.phone.report.bean.QuestionProgressCell;
import com.obdera.med.phone.shopping.api.Api;

/**
 * 
 * 任务接口, 已经处理了缓存过期
 * 
 */

public class TaskCaches {

	/**
	 * Built once in the constructor; creating it also replaces the static preferences handle that
	 * every Caches instance shares.
	 */
	private Caches caches;

	public TaskCaches(Context context) {
		super();
		caches = new Caches(context);
	}

	/**
	 * The key, not the URL, decides which cache file is written and read back, because Caches
	 * hashes only the key.
	 */
	public ComplexInfoCell getComplexScore(String uid, String courseID) {
		String url = Api.getCompositeScoreUrl(uid, courseID);
		String key = Api.getCompositeScoreKey(uid, courseID);
		ComplexInfoCell complexInfo = (ComplexInfoCell) caches.get(
				ComplexInfoCell.class, url, key);
		return complexInfo;
	}

	public QuestionCell getQuestionReport(String uid, String courseID) {
		String url = Api.getQuestionReportUrl(uid, courseID);
		String key = Api.getQuestionReportKey(uid, courseID);
		QuestionCell cell = (QuestionCell) caches.get(QuestionCell.class, url,
				key);
		return cell;
	}

	public QuestionProgressCell getQuestionProgress(String uid, String courseID) {
		String url = Api.getQuestionProgressUrl(uid, courseID);
		String key = Api.getQuestionProgressKey(uid, courseID);
		QuestionProgressCell cell = (QuestionProgressCell) caches.get(
				QuestionProgressCell.class, url, key);
		return cell;
	}

	public QuestionAssignCell getQuestionAssign(String uid, String courseID) {
		String url = Api.getQuestionAssignUrl(uid, courseID);
		String key = Api.getQuestionAssignKey(uid, courseID);
		QuestionAssignCell cell = (QuestionAssignCell) caches.get(
				QuestionAssignCell.class, url, key);
		return cell;
	}

	public CourseProgressCell getCourseProgress(String uid, String courseID) {
		String url = Api.getCourseProgressUrl(uid, courseID);
		String key = Api.getCourseProgressKey(uid, courseID);
		CourseProgressCell cell = (CourseProgressCell) caches.get(
				CourseProgressCell.class, url, key);
		return cell;
	}

	public CourseAssignCell getCourseAssign(String uid, String courseID) {
		String url = Api.getCourseAssignUrl(uid, courseID);
		String key = Api.getCourseAssignKey(uid, courseID);
		CourseAssignCell cell = (CourseAssignCell) caches.get(
				CourseAssignCell.class, url, key);
		return cell;
	}

}
