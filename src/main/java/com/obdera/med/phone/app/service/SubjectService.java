/*
 * Maintains SUBJECT rows and topic_subject links in the local database. insertCourse updates a row
 * by cid and inserts one only when nothing matched. insertUserTopicCourse asks hasTopicCourse
 * first, so repeated calls with the same pair add one link.
 */
package com.obdera.med.phone.app.service;

import android.content.ContentValues;
import android.database.Cursor;

import com.obdera.frame.db.DatabaseUtil;
import com.obdera.frame.utils.StringUtil;

public class SubjectService {

    public static void insertCourse(String courseId, String courseName) {
	try {
	    String table = "SUBJECT";
	    String whereClause = "cid= ?";
	    String[] whereArgs = new String[] { courseId };

	    ContentValues values = new ContentValues();
	    values.put("cid", courseId);
	    values.put("name", courseName);
	    
	    // An existing cid only gets its name refreshed; the insert runs only when the update
	    // changed no rows.
	    int can = DatabaseUtil.getInstance().update(table, values, whereClause, whereArgs);
	    if (can <= 0) {
		DatabaseUtil.getInstance().insert(table, null, values);
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    public static boolean hasTopicCourse(String topicid, String subjectid) {
	// Any exception during the lookup makes the result false, so insertUserTopicCourse then
	// attempts the insert.
	boolean ret = true;
	try {
	    String sql = "select * from topic_subject where tid=? and subjectid=?";
	    String[] args = new String[] { topicid, subjectid };
	    Cursor cur = DatabaseUtil.getInstance().rawQuery(sql, args);
	    if (cur != null && cur.getCount() > 0) {
		cur.close();
		ret = true;
	    } else {
		cur.close();
		ret = false;
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	    ret = false;
	}
	return ret;
    }
    
    /**删除表SUBJECT中的相应cid课程*/
    public static void deleteSubject(String cid) {
	// No delete runs when StringUtil.isNotNull rejects cid.
	if (StringUtil.isNotNull(cid)) {
	    try {
		String[] arg = { cid };
		String sql = "delete from SUBJECT where cid = ?";
		DatabaseUtil.getInstance().execSQL(sql, arg);
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	}
    }
    
    public static void insertUserTopicCourse(String topicid, String subjectid) {
	try {
	    if (!hasTopicCourse(topicid, subjectid)) {
		String sql = "insert into topic_subject(tid,subjectid) values (?,?)";
		String[] obj = { topicid, subjectid };
		DatabaseUtil.getInstance().execSQL(sql, obj);
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }
}
