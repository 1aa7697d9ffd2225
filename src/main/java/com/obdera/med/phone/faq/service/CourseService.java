/*
 * Keeps per-user courses in the local faq_course table and answers lookups on it and on related
 * tables. Inserts and per-user reads first run checkFaqCourse, which adds a userID column to a
 * table lacking one, so those queries can filter by user. Writes are delete-then-insert on the
 * user and course pair.
 */
package com.obdera.med.phone.faq.service;

import android.database.Cursor;

import com.obdera.frame.db.DatabaseUtil;
import com.obdera.med.phone.faq.entity.Course;

import java.util.ArrayList;
import java.util.List;

public class CourseService {

	/**
	 * 根据courseID 从数据库中获取courseName
	 * 
	 */
	public static String getCourseName(String courseID) {
		String name = "";
		String[] args = new String[] { courseID };
		String sql = "select courseName from faq_course where courseID=?";
		Cursor cursor = DatabaseUtil.getInstance().rawQuery(sql, args);
		// An unknown course ID yields an empty string rather than null.
		if (cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				cursor.moveToFirst();
				name = cursor.getString(cursor.getColumnIndex("courseName"));
			}
		}
		cursor.close();
		return name;
	}

	/**
	 * 将课程列表插入到数据库中
	 * 
	 * @param course
	 */
	public static void insertCourse(Course course) {
		// Must run before the delete below, whose filter on userID would fail in SQLite on a table
		// without that column.
		checkFaqCourse();
		String[] arg = new String[] { course.getUid(),
				course.getId() + "" };
		String sql = "delete from faq_course where userID =? and courseID = ?";
		DatabaseUtil.getInstance().execSQL(sql, arg);
		String[] args = new String[] { course.getUid(),
				course.getId() + "", course.getName(),
				course.getMajorID() + "" };
		sql = "insert into faq_course(userID,courseID,courseName,majorID) values(?,?,?,?)";
		DatabaseUtil.getInstance().execSQL(sql, args);
	}

	/**
	 * 从数据库中获取课程列表数据
	 * 
	 * @return
	 */
	public static List<Course> getCourse(String uid) {
		checkFaqCourse();
		List<Course> lists = new ArrayList<Course>();
		String sql = "select * from faq_course where userID=?";
		String[] arg = new String[] { uid };
		Cursor cursor = DatabaseUtil.getInstance().rawQuery(sql, arg);
		while (cursor.moveToNext()) {
			Course course = new Course();
			course.setId(cursor.getInt(cursor.getColumnIndex("courseID")));
			course.setName(cursor.getString(cursor.getColumnIndex("courseName")));
			course.setUid(cursor.getString(cursor.getColumnIndex("userID")));
			lists.add(course);
		}
		cursor.close();
		return lists;
	}
	
	// 旧版表结构缺少userID列时补上
	private static void checkFaqCourse(){
		// The CREATE statement text kept in sqlite_master is searched case-insensitively for
		// userid; if the table is absent, moveToFirst is false and nothing is altered.
		String sql="SELECT  sql FROM sqlite_master where tbl_name='FAQ_COURSE' or tbl_name='faq_course'";
		Cursor cursor = DatabaseUtil.getInstance().rawQuery(sql, null);
		if(cursor.moveToFirst()){
			String tblCount = cursor.getString(0);
			if(!tblCount.toLowerCase().contains("userid")){
				DatabaseUtil.getInstance().execSQL("ALTER TABLE faq_course add column userID INTEGER");
			}
		}
		cursor.close();
	}
	
	
	public static boolean hasData(){
		boolean result=false;
		// Looks at every user's rows: there is no userID filter and no schema check here.
		String sql = "select * from faq_course";
		Cursor cursor = DatabaseUtil.getInstance().rawQuery(sql, null);
		// True when at least one course row is stored.
		if(cursor.getCount()>0){
			result=true;
		}
		cursor.close();
		return result;
	}
	
	public static String getMajorID(String courseID){
		String majorID="";
		// The join returns a major ID only when the course's majorID also exists in faq_major;
		// otherwise an empty string comes back.
		String sql="select m.majorID majorID  from faq_course c , faq_major m where c.majorID=m.majorID and c.courseID=?";
		String[] args=new String[]{String.valueOf(courseID)};
		Cursor cursor =DatabaseUtil.getInstance().rawQuery(sql, args);
		if(cursor.getCount()>0){
			cursor.moveToFirst();
			majorID=cursor.getString(cursor.getColumnIndex("majorID"));
		}
		cursor.close();
		return majorID;
	}
	
	/**
	 * Reads board IDs from course_user_course joined to subject, not from faq_course; returns null
	 * when the user has none, else an array sized to the row count and filled in cursor order.
	 */
	public static String[] getMyCourseIDs(String uid){
		String[] ids=null;
		String sql="select s.name name ,u.boardid id from course_user_course u , subject s where u.courseId=s.cid and u.uid=?";
		String[] args=new String[]{String.valueOf(uid)};
		Cursor cursor =DatabaseUtil.getInstance().rawQuery(sql, args);
		if(cursor.getCount()>0){
			ids=new String[cursor.getCount()];
			int x=0;
			while(cursor.moveToNext()){
				ids[x]=cursor.getString(cursor.getColumnIndex("id"));
				x++;
			}
		}
		cursor.close();
		return ids;
	}
}
