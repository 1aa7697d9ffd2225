/*
 * Stores each user's chosen majors and subjects in the local user_subject table. There is one row
 * per major/subject/user, with a checked flag for selection and a deleted flag for logical
 * removal. updateUserSubject upserts rows and clears deleted. deteleUserSubject sets deleted on
 * all of a user's rows. The readers skip deleted rows and rebuild Major and Topic objects, either
 * grouped by major or as flat checked lists.
 */
package com.obdera.med.phone.app.service;

import android.content.ContentValues;
import android.database.Cursor;

import com.obdera.frame.db.DatabaseUtil;
import com.obdera.frame.utils.StringUtil;
import com.obdera.med.phone.app.entity.Major;
import com.obdera.med.phone.app.entity.Topic;

import java.util.ArrayList;

/**
 * 功能说明 :用户选择科目Servie类
 * 
 */
public class UserSubjectService {
	/**
	 * Groups rows into majors by watching majorid change between consecutive rows. This relies on
	 * the order by clause keeping one major's rows adjacent. For example, rows
	 * (m1,s1),(m1,s2),(m2,s3) give two majors with two topics and one topic.
	 */
	public static ArrayList<Major> getMajors(String UserID) {
		String selectSql = "select majorid,majorname, majorsequence, subjectid, subjectname, subjectseqence, checked, userid from user_subject where userid = ? and deleted <> 1" + " order by majorsequence,majorid,subjectseqence";
		String[] args = { UserID };
		Cursor cursor = DatabaseUtil.getInstance().rawQuery(selectSql, args);
		ArrayList<Major> majors = new ArrayList<Major>();
		ArrayList<Topic> subjects = new ArrayList<Topic>();
		// The value -1 makes the first row always start a new major.
		int currentMajorID = -1;
		while (cursor.moveToNext()) {
			if (currentMajorID != cursor.getInt(0)) {
				currentMajorID = cursor.getInt(0);
				Major major = new Major();
				major.setId(cursor.getString(0));
				major.setName(cursor.getString(1));
				major.setSeqence(cursor.getInt(2));
				// The new list is attached to the major before rows are added, so the following
				// topics fill that major's list.
				subjects = new ArrayList<Topic>();
				major.setTopics(subjects);
				majors.add(major);
			}
			Topic t = new Topic();
			t.setMajorID(cursor.getInt(0));
			t.setTid(cursor.getString(3));
			t.setTname(cursor.getString(4));
			t.setSeqence(cursor.getInt(5));
			t.setCheck(cursor.getInt(6) == 1);
			subjects.add(t);
		}
		cursor.close();
		return majors;
	}

	/**
	 * 根据主表信息，修改科目信息
	 * 
	 */
	public static void updateUserSubject(Major major, Topic subject, String userid) {
		String table = "user_subject";
		String whereClause = "majorid= ? and subjectid = ? and userid = ?";
		String[] whereArgs = { major.getId(), subject.getTid(), userid };
		ContentValues cv = new ContentValues();
		cv.put("majorid", major.getId());
		cv.put("majorname", major.getName());
		cv.put("majorsequence", major.getSeqence());
		cv.put("subjectid", subject.getTid());
		cv.put("subjectname", subject.getTname());
		cv.put("subjectseqence", StringUtil.formatVid(subject.getSeqence() + ""));
		cv.put("userid", userid);
		cv.put("deleted", 0);
		// A row is updated in place when one matches major, subject and user. Deleted is reset to
		// 0, which revives a logically deleted row, and checked is kept.
		int can = DatabaseUtil.getInstance().update(table, cv, whereClause, whereArgs);
		// Only when no row was updated is checked taken from the subject, and a new row inserted.
		if (can <= 0) {
			cv.put("checked", subject.isCheck() ? 1 : 0);
			DatabaseUtil.getInstance().insert(table, null, cv);
		}
	}

	/**
	 * 更新科目选择
	 * 
	 * @param tid
	 * @param chk
	 */
	public static void updateUserSubjectChecked(String tid, String userid, boolean chk) {
		String table = "user_subject";
		// Matches by subject and user only, so every major's row for that subject changes,
		// including logically deleted rows.
		String whereClause = "subjectid = ? and userid = ?";
		String[] whereArgs = { tid, userid };
		ContentValues cv = new ContentValues();
		cv.put("checked", chk ? 1 : 0);
		DatabaseUtil.getInstance().update(table, cv, whereClause, whereArgs);
	}

	/**
	 * 将用户选择的科目逻辑删除
	 * 
	 * @param userid
	 */
	public static void deteleUserSubject(String userid) {
		String table = "user_subject";
		String whereClause = "userid = ?";
		// Rows are kept with deleted set to 1. updateUserSubject later clears that flag when the
		// same major, subject and user come back.
		String[] whereArgs = { userid };
		ContentValues cv = new ContentValues();
		cv.put("deleted", 1);
		DatabaseUtil.getInstance().update(table, cv, whereClause, whereArgs);
	}

	/**
	 * 查询选中的科目
	 * 
	 * @param userid
	 * @return
	 */
	public static ArrayList<Topic> getCheckedSubjects(String userid) {
		// Returns a flat list of checked, non-deleted subjects, ordered by major sequence and then
		// subject sequence, without any grouping by major.
		String selectSql = "select majorid,majorname, majorsequence, subjectid, subjectname, subjectseqence, checked, userid" + " from user_subject where userid = ? and checked = 1 and deleted <> 1"
				+ " order by majorsequence,subjectseqence";
		String[] args = { userid };
		Cursor cursor = DatabaseUtil.getInstance().rawQuery(selectSql, args);
		ArrayList<Topic> subjects = new ArrayList<Topic>();
		while (cursor.moveToNext()) {
			Topic t = new Topic();
			t.setMajorID(cursor.getInt(0));
			t.setTid(cursor.getString(3));
			t.setTname(cursor.getString(4));
			t.setSeqence(cursor.getInt(5));
			t.setCheck(cursor.getInt(6) == 1);
			subjects.add(t);
		}
		cursor.close();
		return subjects;
	}

	/**
	 * 查询保存过的专业
	 * 
	 * @param UserID
	 * 
	 * @return
	 */
	public static ArrayList<Major> getCheckMajors(String UserID) {
		// A major is listed once if at least one of its subjects is checked and not deleted.
		// Distinct applies to the id, name and sequence together.
		String selectSql = "select distinct majorid,majorname, majorsequence from user_subject where userid = ? and checked = 1 and deleted <> 1" + " order by majorsequence";
		String[] args = { UserID };
		Cursor cursor = DatabaseUtil.getInstance().rawQuery(selectSql, args);
		ArrayList<Major> majors = new ArrayList<Major>();
		while (cursor.moveToNext()) {
			Major m = new Major();
			m.setId(cursor.getString(0));
			m.setName(cursor.getString(1));
			m.setSeqence(cursor.getInt(2));
			majors.add(m);
		}
		cursor.close();
		return majors;
	}

}
