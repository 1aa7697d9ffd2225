/*
 * Maintains course_user_cware, the record of which courseware a user holds in a course. Deletion
 * is a soft counter, and insertion is an update-or-insert keyed on user, course and courseware.
 */
package com.obdera.med.phone.app.service;

import android.content.ContentValues;

import com.obdera.frame.db.DatabaseUtil;

public class CourseUserCwareService {

	/**
	 * 标记删除课件
	 * 
	 */
	public static void deleteUserCware(String uid,String courseid) {
		try {
			// CwareService.getCwareList shows only rows whose counter is below 10 or null.
			String sql = " update course_user_cware set deleted = deleted+1 " +
					"where uid = ? and courseid = ?";
			DatabaseUtil.getInstance().getDB().execSQL(sql, new Object[] { uid, courseid });
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 插入或更新用户购买课件
	 * 
	 */
	public static void insertUserCware(String uid,String courseid,String cwId,
			String studyTime,String mobileopen) {
		String table = "course_user_cware";
		String where = "uid= ? and courseid = ? and cwId = ?";
		String[] args = { uid,courseid,cwId };
		ContentValues values = new ContentValues();
		values.put("uid", uid);
		values.put("courseid", courseid);
		values.put("cwId", cwId);
		values.put("studyTime", studyTime);
		values.put("mobileopen", mobileopen);
		values.put("deleted", 0);
		// An existing row for uid, courseid and cwId is overwritten and its deleted counter reset
		// to 0. A new row is inserted only if none matched.
		int can = DatabaseUtil.getInstance().update(table, values, where, args);
		if (can <= 0) {
			DatabaseUtil.getInstance().insert(table, null, values);
		}
	}
	
	
}
