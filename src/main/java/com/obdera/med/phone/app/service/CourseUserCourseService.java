/*
 * Reads and writes the course_user_course table, which links a user to a course with an end date,
 * a download flag, a board id and a deleted counter. It also builds weekly study statistics from
 * local tables. Watch time comes from the history table and answered questions from joins across
 * the qz tables, both bounded below by the Monday computed in getMonday. getStudyInfo combines the
 * two weekly figures.
 */
package com.obdera.med.phone.app.service;

import android.content.ContentValues;
import android.database.Cursor;

import com.obdera.frame.db.DatabaseUtil;
import com.obdera.med.phone.app.entity.StudyInfo;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class CourseUserCourseService {
	
	/**
	 * 标记删除用户课程
	 * 
	 */
	public static void deleteUserCourse(String uid) {
		try {
			// Rows are soft-deleted by raising the counter rather than being removed.
			// insertUserCourse resets it to 0.
			String sql = " update course_user_course set deleted = deleted+1 " +
					" where uid = ?";
			DatabaseUtil.getInstance().getDB().execSQL(sql, new Object[] { uid });
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 通过courseid查询出对应的课程的有效时间
	 * 
	 * @param courseid
	 */
	public static String selectEndate(String courseid,String uid) {
		String endate = "";
		// Returns "" when the user has no row for that course.
		Cursor cursor = DatabaseUtil.getInstance().rawQuery("select enddate from course_user_course where uid=? and courseId=?",
		        new String[] { String.valueOf(uid), String.valueOf(courseid) });
		if (cursor.moveToNext()) {
			endate = cursor.getString(0);
		}
		cursor.close();
		return endate;
	}
	
		//插入用户课程数据
		public static void insertUserCourse(String uid,String courseid,int downloadOpen,String enddate,String boardid) {
			String table = "course_user_course";
			String where = "uid= ? and courseid =?";
			String[] args = { uid,courseid };
			ContentValues values = new ContentValues();
			values.put("uid", uid);
			values.put("courseid", courseid);
			values.put("downloadOpen",downloadOpen);
			values.put("enddate",enddate);
			values.put("boardid",boardid);
			values.put("deleted",0);
			// This is an upsert: it updates the row for uid and courseid, and inserts a new one
			// only when no row was changed.
			int can = DatabaseUtil.getInstance().update(table, values, where, args);
			if (can <= 0) {
				DatabaseUtil.getInstance().insert(table, null, values);
			}
		}
	
	/**
	 * 是否已经购买
	 * 
	 * @return 有购买课程 true ,反之则 false
	 */
	public static boolean hasBuyThisCourse(String courseid,String uid) {
		boolean hasBuy = false;
		String[] arg =new String[]{courseid,uid}; 
		String sql = "select * from course_user_course where courseid=? and uid=?";
		Cursor cursor = DatabaseUtil.getInstance().rawQuery(sql,arg);
		if (cursor != null) {
			// Any matching row counts, whatever its deleted value.
			if (cursor.getCount() > 0) {
				hasBuy = true;
			}
			cursor.close();
		}
		return hasBuy;
	}
	 
	 public static String getMonday(){
		 // Wednesday is DAY_OF_WEEK 4, so (4+5)%7 = 2 days are subtracted. Sunday (1) gives 6 and
		 // Monday (2) gives 0. The formatted string becomes the lower bound of the weekly queries.
		 Calendar cal=Calendar.getInstance();
		 SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		 // Steps back to the Monday of the current week (Sunday belongs to the week that began
		 // the previous Monday) and resets the clock time to midnight.
		 cal.add(Calendar.DAY_OF_MONTH, -((cal.get(Calendar.DAY_OF_WEEK) + 5) % 7));
		 cal.set(Calendar.HOUR_OF_DAY, 0);
		 cal.set(Calendar.MINUTE, 0);
		 cal.set(Calendar.SECOND, 0);
		 cal.set(Calendar.MILLISECOND, 0);
	     return df.format(cal.getTime());
	 }
	
	//获取本周看课视频总时长
	public static double getWeekTotalHistory(String courseid,String uid,String startTime){
		double length=0;
		try {
			String[] arg =new String[]{courseid,uid,startTime}; 
			String sql="select sum(lastplayposition) from history where subjectid=? and uid=? and historytime > ?";
			Cursor cursor = DatabaseUtil.getInstance().rawQuery(sql,arg);
			if(cursor!=null){ 
				if(cursor.moveToNext()){
					// Integer division drops partial seconds. For example, 5,400,000 ms gives 5400
					// seconds, then 540000, then 540000/3600.0/100 = 1.5 hours, which is formatted
					// as "1.50" and parsed back to 1.5.
					int i=(cursor.getInt(0)/1000)*100;
					double d2= i/3600.0/100;
					DecimalFormat df=new DecimalFormat("0.00");
					length=Double.parseDouble(df.format(d2));
				 }
				cursor.close();
			 }
			} catch (Exception e) {
				e.printStackTrace();
		 }	
		return  length;
	}
	
	//获取本周看课视频总时长
		public static double getWeekTotalHistory(String courseid,String uid){
			return getWeekTotalHistory(courseid, uid, getMonday());
		}
	
	public static int getWeekTotalDoQuesiton(String courseid,String uid,String startTime){
		int length=0;  
			String[] arg =new String[]{courseid,uid,startTime}; 
			// Each answered question row counts when its course center matches and it was updated
			// after startTime.
			String sql="select count(c.questionid) from qz_center as a inner join qz_paper as b on a.centerid = b.centerid inner join qz_member_done_question as c on b.paperviewid = c.paperviewid " +
					" where a.courseid=? and c.userid=? and c.updatetime > ? ";
			
			Cursor cursor = DatabaseUtil.getInstance().rawQuery(sql,arg);
			if(cursor!=null){ 
				if(cursor.moveToNext()){
					length=cursor.getInt(0);
				 }
				cursor.close();
			 }
		return  length;
	}
	
	public static StudyInfo getStudyInfo(String courseid,String uid){
		StudyInfo studyinfo=new  StudyInfo();
        // String concatenation stores the hours as text, for example 1.5 becomes "1.5".
        studyinfo.weekOfSubjectTime = getWeekTotalHistory(courseid,uid)+"";
        studyinfo.weekOfSubjectExam = getWeekTotalDoQuesiton(courseid,uid)+"";
		return studyinfo ;
	}

//	获取本周考试总题目数量
	public static int getWeekTotalDoQuesiton(String courseid,String uid){
		return getWeekTotalDoQuesiton(courseid, uid, getMonday());
	}
}
