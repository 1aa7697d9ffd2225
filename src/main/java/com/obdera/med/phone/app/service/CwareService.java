/*
 * Reads and writes the local courseware tables. CWARE holds per-course entries, cware_detail holds
 * per-CwID metadata, course_user_cware holds user ownership, class_sequence holds ordering, and
 * download and cware_innerlistvideo hold download progress. The insert methods update the row
 * first and insert only when nothing changed. The list methods join these tables and group the
 * results into CwareList objects by year, and the download query builds per-courseware titles and
 * counts.
 */
package com.obdera.med.phone.app.service;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.obdera.frame.db.DatabaseUtil;
import com.obdera.frame.utils.DateUtil;
import com.obdera.frame.utils.StringUtil;
import com.obdera.med.phone.app.entity.CwareList;
import com.obdera.med.phone.course.entity.Cware;
import com.obdera.med.phone.course.entity.CwareDownload;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CwareService {
	/**
	 * 查询课件对应的boardid
	 * 
	 * @param cwid
	 */
	public static String selectBoardID(String cwid) {
		String[] arg = new String[] { cwid };
		String boardid = "";
		// Returns "" when no detail row exists for cwid.
		String sql = "select boardid from cware_detail where CwID = ?";
		Cursor cursor = DatabaseUtil.getInstance().rawQuery(sql, arg);
		if (cursor.moveToNext()) {
			boardid = cursor.getString(0);
		}
		cursor.close();
		return boardid;
	}

	// 插入课件数据到CWARE表中
	public static void insertCware(String courseId, Cware cware) {
		String cwareId = cware.getCwareID();
		String cwareName = cware.getCwareName();
		String cwId = cware.getCwID();
		String cwareUrl = cware.getCwareUrl();
		String mobileOpen = cware.getMobileOpen();
		// UpdateTime is refreshed to the current time on every call.
		String time = DateUtil.getString(new Date());
		String table = "CWARE";
		// Rows are keyed by courseware id and course id, so the same courseware under two courses
		// gives two rows.
		String where = "_id = ? and cid = ?";
		String[] args = { cwareId, courseId };
		ContentValues values = new ContentValues();
		values.put("cid", courseId);
		values.put("_id", cwareId);
		values.put("CwareName", cwareName);
		values.put("CwID", cwId);
		values.put("CwareUrl", cwareUrl);
		values.put("UpdateTime", time);
		values.put("mobileopen", mobileOpen);
		int can = DatabaseUtil.getInstance().update(table, values, where, args);
		if (can <= 0) {
			DatabaseUtil.getInstance().insert(table, null, values);
		}
	}

	// 出现课件列表
	public static List<CwareList> getCwareList(String courseids, String uid) {
		// The years are fetched first, then one query runs per year. Years that yield no
		// courseware are left out of the result.
		List<String> years = selectYears(courseids, uid);
		List<CwareList> cwareLists = new ArrayList<CwareList>();
		try {
			if (years != null) {
				Cursor cursor = null;
				for (int i = 0; i < years.size(); i++) {
					String cyear = years.get(i);
					CwareList cwareList = new CwareList();
					cwareList.setYear(cyear);
					String[] args = { courseids, uid, cyear };
					// in(?) holds one bound parameter, so courseids is compared as a single value.
					// Rows are ordered by mobileopen descending, then by class sequence.
					String sql = "select distinct(b.cwId),b.cid,b._id,b.CwareUrl,b.cwarename,a.CwYear,a.CwClassName," +
							"a.teacherName,a.boardid,a.siteCourseid,a.cwareImg,b.mobileopen from cware_detail as a " +
							"inner join CWARE as b on a.CwID=b.cwID inner join course_user_cware as c on " +
							"b.cwId=c.cwID and b.cid=c.courseid inner join  class_sequence as d on " +
							"a.cwareClassID=d.id where b.cid in(?) and c.uid=? and a.CwYear = ? and " +
							" (c.deleted<10 or c.deleted is null) order by c.mobileopen desc,d.sequence asc";
					cursor = DatabaseUtil.getInstance().rawQuery(sql, args);
					List<Cware> cwares = new ArrayList<Cware>();
					while (cursor.moveToNext()) {
						Cware cware = new Cware();
						cware.setCwID(cursor.getString(0));
						cware.setSID(cursor.getString(1));
						cware.setCwareID(cursor.getString(2));
						cware.setCwareUrl(cursor.getString(3));
						cware.setCwareName(cursor.getString(4));
						// mobileopen is the last selected column, index 11.
						cware.setMoblieOpen(cursor.getString(11));
						cware.setYearName(cursor.getString(5));
						cware.setClassName(cursor.getString(6));
						cware.setTeacherName(cursor.getString(7));
						cware.setBoardid(cursor.getString(8));
						cware.setSiteCourseid(cursor.getString(9));
						cware.setCwareImg(cursor.getString(10));
						cwares.add(cware);
					}
					cursor.close();
					if (cwares != null && !cwares.isEmpty()) {
						cwareList.setCwares(cwares);
						cwareLists.add(cwareList);
					}
				}
				if (cursor != null) {
					cursor.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cwareLists;
	}

	// 用于课件专题筛选，查询课件的年份
	public static List<String> selectYears(String courseids, String uid) {
		List<String> years = new ArrayList<String>();
		String[] args = { courseids, uid };
		String sql = "select distinct(a.CwYear) from cware_detail as a " +
				"inner join CWARE as b on a.CwID=b.cwID inner join " +
				"course_user_cware as c on b.cwId=c.cwID and b.cid=c.courseid " +
				"where b.cid in(?) and c.uid=? order by a.CwYear desc";
		Cursor cursor = DatabaseUtil.getInstance().rawQuery(sql, args);
		while (cursor.moveToNext()) {
			years.add(cursor.getString(0));
		}
		cursor.close();
		return years;
	}

	// 获取课程的年份
	public static String getYear(String subjectId) {
		// The current calendar year is the fallback when subjectId is empty or has no courseware.
		// Otherwise the method returns the first CwYear in descending order.
		String year = String.valueOf(new Date().getYear() + 1900);
		if (!StringUtil.isEmpty(subjectId)) {
			String[] args = { subjectId };
			String sql = "select a.CwYear from cware_detail as a " +
					"inner join CWARE as b on a.CwID=b.cwID  " +
					"where b.cid = ? order by a.CwYear desc";
			Cursor cursor = DatabaseUtil.getInstance().rawQuery(sql, args);
			if (cursor.moveToNext()) {
				year = cursor.getString(0);
			}
			cursor.close();
		}
		return year;
	}

	// 获取免费课件列表
	public static List<CwareList> getFreeCwareList(String subjectId) {
		List<CwareList> cwareLists = new ArrayList<CwareList>();
		if (!StringUtil.isEmpty(subjectId)) {
			try {
				// Only the newest year is listed, and there is no user join, so every courseware
				// of the subject for that year appears.
				String year = getYear(subjectId);
				String[] args = { subjectId, year };
				String sql = "select b.cid,b._id,b.cwID,b.CwareUrl,b.CwareName,a.CwYear," +
						"d.classname,a.teacherName,a.boardid,a.siteCourseid,a.cwareImg,b.mobileopen " +
						"from cware_detail as a inner join CWARE as b on a.CwID=b.cwID inner join " +
						"class_sequence as d on a.cwareClassID=d.id " +
						"where b.cid = ? and a.CwYear=? order by b.mobileopen desc, d.sequence asc";
				Cursor cursor = DatabaseUtil.getInstance().rawQuery(sql, args);
				List<Cware> cwares = new ArrayList<Cware>();
				CwareList cwareList = new CwareList();
				cwareList.setYear(year);
				while (cursor.moveToNext()) {
					Cware cware = new Cware();
					cware.setSID(cursor.getString(0));
					cware.setCwareID(cursor.getString(1));
					cware.setCwID(cursor.getString(2));
					cware.setCwareUrl(cursor.getString(3));
					cware.setCwareName(cursor.getString(4));
					cware.setMoblieOpen(cursor.getString(11));
					cware.setYearName(cursor.getString(5));
					cware.setClassName(cursor.getString(6));
					cware.setTeacherName(cursor.getString(7));
					cware.setBoardid(cursor.getString(8));
					cware.setSiteCourseid(cursor.getString(9));
					cware.setCwareImg(cursor.getString(10));
					cwares.add(cware);
				}
				if (cwares != null && !cwares.isEmpty()) {
					cwareList.setCwares(cwares);
					cwareLists.add(cwareList);
				}
				if (cursor != null) {
					cursor.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return cwareLists;
	}

	// 插入CWARE_DETAIL信息的表
	public static void insertCwareDetail(Cware cware) {
		String table = "cware_detail";
		// Detail rows are keyed by CwID alone and shared by every course that contains the
		// courseware.
		String where = "CwID = ?";
		String[] args = { cware.getCwID() };
		ContentValues values = new ContentValues();
		values.put("CwID", cware.getCwID());
		values.put("CwYear", cware.getYearName());
		values.put("CwClassName", cware.getClassName());
		values.put("teacherName", cware.getTeacherName());
		values.put("boardid", cware.getBoardid());
		values.put("siteCourseid", cware.getSiteCourseid());
		values.put("cwareImg", cware.getCwareImg());
		values.put("cwareClassID", cware.getCwareClassID());
		int can = DatabaseUtil.getInstance().update(table, values, where, args);
		if (can <= 0) {
			DatabaseUtil.getInstance().insert(table, null, values);
		}
	}

	// 查询课件下载列表 根据Cwitem查询
	public static ArrayList<CwareDownload> selectDownoadedCwareByCourseid(String courseid, boolean isBuy) {
		Cursor CwidCursor = null;
		Cursor cwareCursor = null;
		Cursor cursor = null;
		ArrayList<CwareDownload> cwaredownloads = null;
		// Returns null for a blank courseid. Otherwise it returns a list, which may be empty.
		if (StringUtil.isNotNull(courseid)) {
			cwaredownloads = new ArrayList<CwareDownload>();
			SQLiteDatabase mDB = DatabaseUtil.getInstance().getDB();
			// Collects each courseware with at least one download row, ordered by its download
			// update time.
			String sql = "select distinct(a.cwId) from cware as a " +
					"inner join download as b on a._id = b.cwareid where a.cid = ?" +
					" order by b.updatetime desc";
			try {
				CwidCursor = mDB.rawQuery(sql, new String[]{courseid});
				while (CwidCursor.moveToNext()) {
					String cwId = CwidCursor.getString(0);
					String sql1="select b.cid as courseid,b._id as cwareid,b.cwID as cwid ," +
					"b.CwareUrl as CwareUrl,b.CwareName as CwareName,a.CwYear," +
					"c.classname,a.teacherName,a.boardid,a.siteCourseid,a.cwareImg " +
					"from CWARE as b ,cware_detail as a,class_sequence as c " +
					"where b.cid = ? and a.CwID=b.cwID and a.CwID=? and b.mobileopen=1 " +
					"and (c.id=a.cwareClassID or a.cwareclassid is null)";
					// A courseware is included only if mobileopen is 1. Only the first joined row
					// is read, even when a null class id joins several class_sequence rows.
					cwareCursor = mDB.rawQuery(sql1,new String[]{courseid, cwId});
					if (cwareCursor != null && cwareCursor.moveToNext()) {
						CwareDownload cware = new CwareDownload();
						cware.setSID(cwareCursor.getString(0));
						cware.setCwareID(cwareCursor.getString(1));
						cware.setCwID(cwareCursor.getString(2));
						cware.setCwareUrl(cwareCursor.getString(3));
						cware.setCwareName(cwareCursor.getString(4));
						cware.setYearName(cwareCursor.getString(5));
						cware.setClassName(cwareCursor.getString(6));
						cware.setTeacherName(cwareCursor.getString(7));
						cware.setBoardid(cwareCursor.getString(8));
						cware.setSiteCourseid(cwareCursor.getString(9));
						cware.setCwareImg(cwareCursor.getString(10));
						// "1" is set here because the query accepts only rows with mobileopen=1.
						cware.setMoblieOpen("1");
						String downloadTitle ;
						// 处理课件标题
						if (TextUtils.isEmpty(cware.getYearName())
								|| cware.getYearName().equals("null")) {
							// A missing year, or the text "null", drops the bracket, giving
							// "classname - teacher". Otherwise the result is "classname - teacher
							// (CwYear)".
							downloadTitle = cwareCursor.getString(6) + " - "
									+ cwareCursor.getString(7);
						} else {
							downloadTitle = cwareCursor.getString(6) + " - "
									+ cwareCursor.getString(7) + " ("
									+ cwareCursor.getString(5) + ")";
						}
						cware.setDownloadTitle(downloadTitle);
						// 已下载视频个数
						if (isBuy) {
							// Bought courses count every finished download of the courseware.
							// Otherwise only finished downloads whose inner video has demotype 1
							// are counted.
							sql1 = "select _id from download "
							                + "where isdownload = 1 and cwareid = "
							                + cware.getCwareID();
				        } else {
							sql1 = "select a._id from download as a inner join cware_innerlistvideo as b "
							                + " on a._id = b._id " + "and a.cwareid = b.innercwareid "
							                + "where a.isdownload = 1 and b.demotype = 1 and "
							                + "a.cwareid = " + cware.getCwareID();
				        }
						cursor = mDB.rawQuery(sql1, null);
						cware.setDownloadNum(cursor.getCount());
						cursor.close();
						// 知识点视频总数
						sql1 = "select _id from cware_innerlistvideo where innercwareid = "
						                + cware.getCwareID();
						cursor = mDB.rawQuery(sql1, null);
						cware.setTotalNum(cursor.getCount());
						cursor.close();
						cwaredownloads.add(cware);
					}
					cwareCursor.close();
				}
				CwidCursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}finally {
				if (cwareCursor != null && !cwareCursor.isClosed()) {
					cwareCursor.close();
				}
				if (CwidCursor != null && !CwidCursor.isClosed()) {
					CwidCursor.close();
				}
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
		}
		return cwaredownloads;
	}
}
