/*
 * Reads the local exam tables to build what the quiz screens list: a user's open centers in a
 * course, the open papers of a center with that user's undone, mistake and favourite counts, and
 * the papers the user has scored. getpaperView runs three count queries for each paper row it
 * reads. getDonepaperView merges scored rows from the database with unfinished papers found as
 * directories on external storage, then sorts the whole list by creation time. That sort relies on
 * getFileTime writing the same date pattern the comparator parses. Every method closes its cursor
 * after reading it.
 */
package com.obdera.med.phone.exam.service;

import android.database.Cursor;
import android.os.Environment;

import com.obdera.frame.db.DatabaseUtil;
import com.obdera.frame.extra.BaseConfig;
import com.obdera.frame.utils.SDCardUtil;
import com.obdera.med.phone.exam.entity.Center;
import com.obdera.med.phone.exam.entity.Paper;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Properties;

/**
 * 
 * 试卷
 */
public class PaperService {

	/**
	 * 获取所有的计时器练习
	 * 
	 * @param courseID
	 *            课程ID
	 * @param userID
	 *            用户ID
	 * @return center的list
	 */
	public static ArrayList<Center> getCenters(String courseID, String userID) {
		ArrayList<Center> center_list = new ArrayList<Center>();
		// Only centers with openstatus = 1 for the given course and user are read. Columns are
		// read by position, so the select list must keep the order of the getString indexes below.
		String sql = "select centerid,centername,siteCourseId from qz_center "
				+ " where openstatus = 1 and courseid = ?"
				+ " and provideUser =" + "'" + "'" + " and userID = ?";
		String[] selectionArgs = { String.valueOf(courseID),
				String.valueOf(userID) };
		Cursor cursor = DatabaseUtil.getInstance().rawQuery(sql, selectionArgs);
		while (cursor.moveToNext()) {
			Center center = new Center();
			center.setCenterID(cursor.getString(0));
			center.setCenterName(cursor.getString(1));
			center.setSiteCourseId(cursor.getString(2));
			center_list.add(center);
		}
		cursor.close();
		return center_list;
	}

	/**
	 * 根据centerId获取当前的这个计时器练习
	 * 
	 * @param courseID
	 * @param centerId
	 * @param userID
	 * @return
	 */
	public static Center getCenterById(String courseID, String centerId,
			String userID) {
		// When no open row matches, an empty Center with unset fields is returned, never null.
		Center center = new Center();
		String sql = "select centerid,centername,siteCourseId from qz_center "
				+ " where openstatus = 1 and courseid = ?"
				+ " and provideUser ="
				+ "''"
				+ " and userID = ?"
				+ " and centerid = ?";
		String[] selectionArgs = { String.valueOf(courseID),
				String.valueOf(userID), String.valueOf(centerId) };
		Cursor cursor = DatabaseUtil.getInstance().rawQuery(sql, selectionArgs);
		// Only the first matching row is read; any further rows are ignored.
		if (cursor.moveToNext()) {
			center.setCenterID(cursor.getString(0));
			center.setCenterName(cursor.getString(1));
			center.setSiteCourseId(cursor.getString(2));
		}
		cursor.close();
		return center;
	}

	/**
	 * 根据centerId获取当前的这个试卷
	 * 
	 * @param centerId
	 * @param paperViewId
	 * @return
	 */
	public static Paper getPaperById(String centerId, String paperViewId) {
		Paper paper = new Paper();
		// Because the rows are ordered by sequence and only one is read, the paper with the lowest
		// sequence wins when several rows share the center and view ID. With no match, an empty
		// Paper is returned.
		String sql = "select paperid,papername,paperviewid,paperviewname,quesnum from qz_paper "
				+ " where paperOpenStatus = 1 and centerid = ?"
				+ " and paperviewid = ?"
				+ " order by sequence";
		String[] selectionArgs = { String.valueOf(centerId),
				String.valueOf(paperViewId) };
		Cursor cursor = DatabaseUtil.getInstance().rawQuery(sql, selectionArgs);
		if (cursor.moveToNext()) {
			paper.setPaperID(cursor.getInt(0));
			paper.setPaperName(cursor.getString(1));
			paper.setPaperViewID(cursor.getString(2));
			paper.setPaperViewName(cursor.getString(3));
			paper.setQuesNum(cursor.getInt(4));
		}
		cursor.close();
		return paper;
	}

	/**
	 * 获取某课程某章节的所有的试卷 即 Exam
	 * 
	 * @param centerId
	 *            课程ID
	 * @return paper的list
	 */
	public static ArrayList<Paper> getpaperView(String centerId, String uid) {
		ArrayList<Paper> paper_list = new ArrayList<Paper>();
		String sql = "select paperid,papername,paperviewid,paperviewname,quesnum from qz_paper "
				+ " where paperOpenStatus = 1 and centerid = ?"
				+ " order by sequence";
		// uid is not part of this query; it is used only for the three per-paper counts below.
		String[] selectionArgs = { String.valueOf(centerId) };
		Cursor cursor = DatabaseUtil.getInstance().rawQuery(sql, selectionArgs);
		while (cursor.moveToNext()) {
			Paper paper = new Paper();
			paper.setPaperID(cursor.getInt(0));
			paper.setPaperName(cursor.getString(1));
			String paperViewID = cursor.getString(2);
			paper.setPaperViewID(paperViewID);
			paper.setPaperViewName(cursor.getString(3));
			int quesNum = cursor.getInt(4);
			paper.setQuesNum(quesNum);
			// 未做题目
			int doneNum = getDoneQuesNum(uid, paperViewID);
			// For example, a paper with 20 questions of which the user has answered 7 distinct
			// ones gets an undone count of 13.
			paper.setUndoNum(quesNum - doneNum);
			// 错题数
			paper.setErrorNum(getMistakeQuesNum(uid, paperViewID));
			// 喜欢
			paper.setFavoriteNum(getFavoriteQuesNum(uid, paperViewID));
			paper_list.add(paper);

		}
		cursor.close();
		return paper_list;
	}

	// 试卷中的答题卡专用
	public static boolean hasPaperView(String centerId, String uid) {

		boolean has = false;
		// The inner join keeps only papers that have at least one part row. A center whose open
		// papers have no parts therefore gives false. The order by clause does not change the row
		// count.
		String sql = "select a._id from qz_paper as a inner join qz_paper_part as b on a.paperid = b.paperid "
				+ "where a.paperOpenStatus = 1 and a.centerid = ?"
				+ " order by a.sequence";
		String[] selectionArgs = { String.valueOf(centerId) };
		Cursor cursor = DatabaseUtil.getInstance().rawQuery(sql, selectionArgs);
		if (cursor.getCount() > 0) {
			has = true;
		}
		cursor.close();
		return has;
	}

	/**
	 * 获取做过的试卷
	 * 
	 * @param centerId
	 * @param uid
	 * @return
	 */
	public static ArrayList<Paper> getDonepaperView(String centerId, String uid) {
		ArrayList<Paper> paper_list = new ArrayList<Paper>();

		// The join yields one row per score record, so a paper taken three times appears three
		// times. Rows are ordered by paper sequence and then by newest score, but the sort at the
		// end replaces this order.
		String sql = "select distinct(b._id),a.paperid,b.totalscore,b.createtime,a.papername,a.paperviewid,a.paperviewname from qz_paper as a"
				+ " inner join qz_member_paper_score as b on a.paperviewid = b.paperviewid"
				+ " where a.paperOpenStatus = 1 and a.centerid = ? and b.userid = ?"
				+ " order by a.sequence,b.createtime desc";
		String[] selectionArgs = { centerId, uid };

		Cursor cursor = DatabaseUtil.getInstance().rawQuery(sql, selectionArgs);

		while (cursor.moveToNext()) {
			Paper paper = new Paper();
			paper.setPaperScoreId(cursor.getInt(0));
			paper.setPaperID(cursor.getInt(1));
			paper.setTotalScore(cursor.getString(2));
			paper.setCreateTime(cursor.getString(3));
			paper.setPaperName(cursor.getString(4));
			paper.setPaperViewID(cursor.getString(5));
			paper.setPaperViewName(cursor.getString(6));
			paper_list.add(paper);
		}
		cursor.close();

		// 添加本地未完成的试卷
		try {
			// Unfinished papers are looked for only when external storage is available, in the
			// directory exam_temp/_<uid>/_<centerId> under the configured download path.
			if (SDCardUtil.detectAvailable()) {
				String sdRoot = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/";
				Properties prop = BaseConfig.getInstance().getConfig();
				String dir = sdRoot + prop.getProperty("downloadpath")
						+ "/exam_temp";
				File file = new File(dir + "/_" + uid + "/_" + centerId);
				if (file.exists() && file.isDirectory()) {
					String savePath;
					String[] arrayStr;
					String[] tempDirs = file.list();
					for (String tempDir : tempDirs) {
						// Each entry name is split on "_", and its first three pieces give the
						// name, view ID and paper ID. For example, "Anatomy_12_345" gives the name
						// Anatomy, view ID 12 and paper ID 345. Its time comes from the path
						// rebuilt from those three pieces. A name with fewer than three pieces, or
						// a third piece that is not a number, throws and ends the loop; entries
						// added before it are kept.
						arrayStr = tempDir.split("_");
						savePath = file.getPath() + "/" + arrayStr[0] + "_"
								+ arrayStr[1] + "_" + arrayStr[2];
						File intervalTemp = new File(savePath);
						Paper paper = new Paper();
						// Unfinished entries carry no score ID or total score, only the flag, the
						// time and the IDs taken from the directory name.
						paper.setNotFinished(true);
						paper.setCreateTime(getFileTime(intervalTemp));
						paper.setPaperName(arrayStr[0]);
						paper.setPaperViewName(arrayStr[0]);
						paper.setPaperViewID(arrayStr[1]);
						paper.setPaperID(Integer.valueOf(arrayStr[2]));
						paper_list.add(paper);
					}
				}
			}
		} catch (Exception e) {
			// The exception is printed, and the database rows, along with any local entries added
			// before the failure, are still sorted and returned.
			e.printStackTrace();
		}

		// The sort puts the newest first, mixing finished and unfinished papers. Equal times
		// return 0, and a time that fails to parse sorts last.
		Collections.sort(paper_list, new Comparator<Paper>() {
			@Override
			public int compare(Paper p1, Paper p2) {
				SimpleDateFormat format = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				long t1 = parseTime(format, p1.getCreateTime());
				long t2 = parseTime(format, p2.getCreateTime());
				if (t1 > t2)
					return -1;
				else if (t1 < t2)
					return 1;
				else
					return 0;
			}
		});
		return paper_list;
	}

	/**
	 * Expects the pattern "yyyy-MM-dd HH:mm:ss", the same one getFileTime writes, so createtime
	 * values in qz_member_paper_score must use it too in order to sort by their real time.
	 */
	private static long parseTime(SimpleDateFormat format, String time) {
		try {
			Date d = format.parse(time);
			return d.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			return Long.MIN_VALUE;
		}
	}

	// 获取文件时间
	public static String getFileTime(File localFile) {
		// The file's last-modified time, in milliseconds since the epoch, is formatted in the
		// device's default time zone. This lets local unfinished entries sort alongside database
		// rows.
		Calendar cal = Calendar.getInstance();
		long time = localFile.lastModified();
		cal.setTimeInMillis(time);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return formatter.format(cal.getTime());
	}

	/**
	 * 获取某试卷已做的题目数量
	 * 
	 * @param uid
	 * @param paperViewid
	 * @return
	 */
	public static int getDoneQuesNum(String uid, String paperViewid) {
		int count = 0;
		String[] selectionArgs = { paperViewid + "", uid };
		// Counting distinct question IDs means a question answered several times counts once. For
		// example, three rows for one question and one row for another give 2.
		String sql = "select count(distinct(questionid)) from qz_member_done_question where paperviewid = ? and userid = ?";
		Cursor dbCusor = DatabaseUtil.getInstance().rawQuery(sql,
				selectionArgs);
		if (dbCusor.moveToNext()) {
			count = dbCusor.getInt(0);
		}
		dbCusor.close();
		return count;
	}

	/**
	 * 获取某试卷的错题数目
	 * 
	 * @return
	 */
	public static int getMistakeQuesNum(String uid, String paperViewID) {
		int count = 0;
		String[] selectionArgs = { paperViewID + "", uid };
		// Only errors still marked resolved = 0 are counted, and each question is counted once
		// however many error rows it has.
		String sql = "select count(distinct(questionid)) from qz_member_question_error where resolved = 0 and paperviewid = ? and userid = ?";
		Cursor dbCusor = DatabaseUtil.getInstance().rawQuery(sql,
				selectionArgs);
		if (dbCusor.moveToNext()) {
			count = dbCusor.getInt(0);
		}
		dbCusor.close();
		return count;
	}

	/**
	 * 获取某试卷喜欢的试题数量
	 */
	public static int getFavoriteQuesNum(String uid, String paperViewID) {
		int count = 0;
		String[] selectionArgs = { paperViewID + "", uid };
		// Each favourited question is counted once, even if it has several favourite rows for this
		// paper and user.
		String sql = "select count(distinct(questionid)) from qz_member_fav_ques where paperviewid = ? and userid = ?";
		Cursor dbCusor = DatabaseUtil.getInstance().rawQuery(sql,
				selectionArgs);
		if (dbCusor.moveToNext())
			count = dbCusor.getInt(0);
		dbCusor.close();
		return count;
	}

	/**
	 * 返回分数ID
	 * 
	 * @param sitecourseid
	 * @param uid
	 * @return
	 */
	public static String getPaperScoreIds(String sitecourseid, String uid) {
		// This collects the synstatus values of the user's score rows in that site course and
		// joins them with commas; for example, "7" and "9" give "7,9". The single trailing comma
		// left by the loop is removed afterwards, and no rows give an empty string.
		String sql = "select synstatus from qz_member_paper_score where sitecourseid = ? and userid = ? and synstatus is not null";
		String[] selectionArgs = { sitecourseid, uid };
		Cursor dbCursor = DatabaseUtil.getInstance().rawQuery(sql,
				selectionArgs);
		StringBuffer bf = new StringBuffer();
		while (dbCursor.moveToNext()) {
			bf.append(dbCursor.getString(0) + ",");
		}
		if (bf.length() > 0)
			bf.deleteCharAt(bf.length() - 1);
		dbCursor.close();
		return bf.toString();
	}

	/**
	 * 获取做过的试卷ID
	 * 
	 * @param uid
	 * @return
	 */
	public static String getPaperScoreIds(String uid) {
		// Same joining as the overload above, but across every site course of the user.
		String sql = "select synstatus from qz_member_paper_score where userid = ? and synstatus is not null";
		String[] selectionArgs = { uid };
		Cursor dbCursor = DatabaseUtil.getInstance().rawQuery(sql,
				selectionArgs);
		StringBuffer bf = new StringBuffer();
		while (dbCursor.moveToNext()) {
			bf.append(dbCursor.getString(0) + ",");
		}
		if (bf.length() > 0)
			bf.deleteCharAt(bf.length() - 1);
		dbCursor.close();
		return bf.toString();
	}

	/**
	 * 判断是否做过此课程
	 */
	public static boolean isDonePaper(String courseId, String uid) {
		boolean has = false;
		// The courseId argument is matched against the sitecourseid column. The method returns
		// true as soon as one score row exists, whatever its center or paper.
		String sql = "select _id from qz_member_paper_score where sitecourseid = ?"
				+ " and userid = ?";
		String[] selectionArgs = { String.valueOf(courseId),
				String.valueOf(uid) };
		Cursor cursor = DatabaseUtil.getInstance().rawQuery(sql, selectionArgs);
		if (cursor.moveToNext()) {
			has = true;
		}
		cursor.close();
		return has;
	}
}
