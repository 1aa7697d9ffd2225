/*
 * Queries and deletes per-user course data in the local database. selectMySubjects joins SUBJECT
 * with course_user_course and keeps only courses that checkTime reports as not yet ended.
 * getListenSubjects lists subjects in the user's history that the user is not enrolled in, newest
 * first. deleteUserDate removes a user's rows from course_user_course and then course_user_cware.
 * No state is held in the class; every method reaches the database through
 * DatabaseUtil.getInstance().
 */
package com.obdera.med.phone.app.service;

import android.database.Cursor;
import android.text.TextUtils;

import com.obdera.frame.db.DatabaseUtil;
import com.obdera.frame.utils.StringUtil;
import com.obdera.med.phone.course.entity.Subject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MySubjectService {

    public static List<Subject> selectMySubjects(String uid){
    	// Enrolment rows count as live when deleted is below 10 or null. The columns are read by
    	// position 0 to 4 below, so the order of this select list must match the setters.
    	String sql = "select a.cid,a.name,b.downloadOpen,b.enddate,b.boardid from SUBJECT as a inner join course_user_course as b on"
    			+ " a.cid = b.courseid "
    			+ " where (b.deleted<10 or b.deleted is null) "
    			+" and b.uid = ?";
	Cursor cursor = DatabaseUtil.getInstance().rawQuery(sql,new String[]{String.valueOf(uid)});
	// Stays null when the query has no rows, but becomes an empty list when rows exist and every
	// one has expired.
	List<Subject> list = null;
	if (cursor.getCount()>0&& cursor.moveToFirst()) {
		list = new ArrayList<Subject>();
		do {
			Subject s=new Subject();
			s.setSId(cursor.getString(0));
			s.setName(cursor.getString(1));
			s.setDownloadOpen(cursor.getInt(2));
			s.setEnddate(cursor.getString(3));
			s.setBoardid(cursor.getString(4));
			// The subject is kept only if checkTime finds the end date still ahead; a missing or
			// unparsable end date yields false, so such courses are dropped.
			boolean timeFlag = checkTime(cursor.getString(3));
			if(timeFlag){
			    list.add(s);
			}
		} while (cursor.moveToNext());
	}
	cursor.close();
	return list;
   }
    public static void delete(String subjectId, String uid) {
	// Removes the user's history rows for one subject, which also takes that subject out of
	// getListenSubjects' results.
	String table = "history";
	String whereClause = "subjectid= ? and uid= ?";
	String[] whereArgs = new String[] { subjectId ,uid};
	DatabaseUtil.getInstance().delete(table, whereClause, whereArgs);
    }

    /**
     * 获得学习过但未加入我的课程的课程集合
     *
     * @param uid
     * @return
     */
    public static List<Subject> getListenSubjects(String uid) {
        // Never returns null: an empty uid, no rows, or an exception all give an empty list.
        List<Subject> listenSubjects = new ArrayList<Subject>();
        if (!TextUtils.isEmpty(uid)) {
            // The uid is bound twice: once for history and once for the course_user_course
            // exclusion. Rows are grouped by subjectid, so a subject linked to several topics
            // appears once, with the boardid of one of those topics.
            String sql = "select distinct a.subjectid,b.name,d.boardid,d.tname" +
                    " from history as a" +
                    " inner join subject as b " +
                    "on a.subjectid = b.cid " +
                    "inner join topic_subject as c on b.cid=c.subjectid " +
                    "inner join topic as d on c.tid=d.tid " +
                    "where a.uid = ? " +
                    "and a.subjectid not in(select c.courseid from course_user_course as c where c.uid = ?) " +
                    "group by a.subjectid " +
                    "order by max(historytime) desc";
            try {
                Cursor cursor = DatabaseUtil.getInstance().rawQuery(sql, new String[]{uid,uid});
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        Subject s = new Subject();
                        s.setSId(cursor.getString(0));
                        s.setName(cursor.getString(1));
                        s.setBoardid(cursor.getString(2));
                        listenSubjects.add(s);
                    } while (cursor.moveToNext());
                }
                cursor.close();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return listenSubjects;
    }

    /**
     * Tries the pattern "yyyy-MM-dd HH:mm:ss" first and, on failure, the form written by
     * Date.toString, parsed with the US locale. The result is true only when the current time is
     * before the parsed end; a value failing both patterns, or one rejected by
     * StringUtil.isNotNull, gives false.
     */
    public static boolean checkTime(String date){
	boolean status = false;
	if(StringUtil.isNotNull(date)){
	    Date now = new Date();
	    Date endTime;
	    try {
		endTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date);
		status = now.before(endTime);
	    } catch (ParseException e1) {
		try {
		    endTime = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy",Locale.US).parse(date);
		    status = now.before(endTime);
		} catch (ParseException e) {
		    e.printStackTrace();
		}
	    }
	}
	return status;
    }
    /**
     * 删除用户数据
     * @param uid
     */
    public static void deleteUserDate(String uid){
	// Course rows go first, then cware rows; each delete catches its own exception, so a failure
	// in the first does not stop the second.
	deleteUserCourse(uid);
	deleteUserCware(uid);
    }
    
    /**删除数据course_user_course中的用户信息*/
    public static void deleteUserCourse(String uid){
	try {
		String sql = "delete from course_user_course where uid = ?";
		String[] arg = { uid };
		DatabaseUtil.getInstance().execSQL(sql, arg);
	} catch (Exception e) {
		e.printStackTrace();
	}
    }
    
    /**删除数据course_user_cware中的用户信息*/
    public static void deleteUserCware(String uid){
	try {
		String sql = "delete from course_user_cware where uid = ?";
		String[] arg = { uid };
		DatabaseUtil.getInstance().execSQL(sql, arg);
	} catch (Exception e) {
		e.printStackTrace();
	}
    }
}
