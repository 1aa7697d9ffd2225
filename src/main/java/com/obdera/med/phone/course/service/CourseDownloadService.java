/*
 * Keeps the per-video download records of a local SQLite database, through static methods that all
 * go through DatabaseUtil.getInstance(). A row in table download is keyed by CwareID and _id (the
 * video id) and carries uid, Type, Path, size, downloadsize, isDownload and UpdateTime. The insert
 * methods first call hasDownloadMediaType, so an existing pair is never inserted again. updateSize
 * sets the expected size, and updateDownloadFinished later copies it into downloadsize and sets
 * isDownload to 1. The listing methods use that flag to split unfinished rows from finished ones,
 * joining download with cware, course_user_cware, subject, cware_detail, cware_innerlistvideo and
 * video_part, and decrypting stored URLs with the androidid key.
 */
package com.obdera.med.phone.course.service;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.text.TextUtils;

import com.obdera.frame.crypto.AES;
import com.obdera.frame.db.DatabaseUtil;
import com.obdera.frame.log.Logger;
import com.obdera.frame.utils.DateUtil;
import com.obdera.frame.utils.FileUtil;
import com.obdera.frame.utils.StringUtil;
import com.obdera.med.phone.app.service.MySubjectService;
import com.obdera.med.phone.course.entity.CwareDownload;
import com.obdera.med.phone.course.entity.DownloadingChild;
import com.obdera.med.phone.course.entity.DownloadingGroup;
import com.obdera.med.phone.faq.indicator.PublicObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds no state; every method is static and opens its own query or statement, so calls can be
 * made in any order, apart from the insert-then-update flow of a single download row.
 */
public class CourseDownloadService {

	/**
	 * 插入一个空的下载项
	 * 
	 * @param CwareID
	 *            ID
	 * @param videoid
	 *            视频ID
	 * @param mediaType
	 *            视频类型
	 * @param uid
	 *            用户ID
	 * @param saveDir
	 *            存储地址
	 */
	public static void insertDownload(String CwareID, String videoid,
			int mediaType, String uid, String saveDir) {

		// When a row for this CwareID and _id already exists, the call does nothing, so the first
		// row's uid, Type and Path stay as they were.
		if (!hasDownloadMediaType(CwareID, videoid)) {// 如果当前视频没有相关下载项时,新增

			String table = "download";

			// size and downloadsize are left unset here; isDownload is stored as the text "0",
			// which isDownload() reads as not finished and getDownloadingChilds maps to status 4.
			ContentValues c = new ContentValues();
			c.put("CwareID", CwareID);
			c.put("_id", videoid);
			c.put("uid", uid);
			c.put("Type", mediaType);
			c.put("Path", saveDir);
			c.put("UpdateTime",
					DateUtil.getString(new Date()));
			c.put("isDownload", "0");

			DatabaseUtil.getInstance().insert(table, null, c);

		}
	}

	/**
	 * 删除一个下载项
	 * 
	 * @param cwareID
	 * @param videoid
	 */
	public static void deleteDownload(String cwareID, String videoid) {
		// Exceptions are only printed, so a caller cannot tell whether a row was removed; column
		// names such as cwareID match CwareID because SQLite identifiers are case-insensitive.
		try {
			String[] arg = { cwareID, videoid };
			String sql = "delete from download where cwareID =? and _id = ?";
			DatabaseUtil.getInstance().execSQL(sql, arg);

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Returns the downloadOpen flag of the COURSE_USER_COURSE row for this course and user, or 0
	 * when there is no such row or the query throws.
	 */
	public static int selectDownloadOpen(String subjectID, String uid) {
		int downloadOpen = 0;
		String[] arg = { subjectID, uid };
		String sql = "select downloadOpen from COURSE_USER_COURSE where courseId=? and uid = ?";
		try {
			Cursor cursor = DatabaseUtil.getInstance().rawQuery(sql, arg);
			if (cursor.moveToNext()) {
				downloadOpen = cursor.getInt(0);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return downloadOpen;
	}

	/**
	 * 修改下载视频的路径
	 * 
	 * @param cwareID
	 * @param videoid
	 * @param downloadPath
	 */
	public static void updateDownloadPath(String cwareID, String videoid,
			String uid, String downloadPath) {

		// 修改已下载视频的存储路径

		String[] arg = { downloadPath, cwareID, videoid, uid };
		// The uid condition means only this user's row is changed; when no row matches, the
		// statement succeeds and changes nothing.
		String sql = "update download set Path = ? where cwareID=? and _id = ? and uid = ?";
		try {
			DatabaseUtil.getInstance().execSQL(sql, arg);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 修改用户的是否开启下载字段
	 * 
	 * @param subjectID
	 * @param uid
	 */
	public static void updateDownloadOpen(String subjectID, String uid,
			int downloadOpen) {

		// The bind array is String[], so the int flag is concatenated into text, e.g. 1 becomes
		// "1".
		String[] arg = { downloadOpen + "", subjectID, uid };
		String sql = "update COURSE_USER_COURSE set downloadOpen = ? where courseId=? and uid = ?";
		try {
			DatabaseUtil.getInstance().execSQL(sql, arg);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * There is no uid filter, so when several users hold this course the first matching row's
	 * enddate is returned; with no row the result is the empty string, and query errors propagate
	 * to the caller.
	 */
	public static String selectEnddata(String subjectID) {
		String enddata = "";
		String[] arg = { subjectID };
		String sql = "select enddate from COURSE_USER_COURSE where courseId=? ";
		Cursor cursor = DatabaseUtil.getInstance().rawQuery(sql,
				arg);
		if (cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				enddata = cursor.getString(0);

			}
		}
		cursor.close();
		return enddata;
	}

	/**
	 * Moves each row's Paper and TimeList text out of the database into two files beside its Path,
	 * then stores the file paths in those columns instead. For example, Path "/a/b/v.dat" gives
	 * folder "/a/b/", paper "/a/b/paper.xml" and time list "/a/b/timepoint.xml". I/O, crypto and
	 * SQL errors are not caught here; they propagate to the caller after the cursor is closed.
	 */
	public static void separatePaperAndTime(String key)
			throws SQLiteDiskIOException, SQLException, Exception {
		String sql1 = "select _id,CwareID,Path,Paper,TimeList,Uid,Type,IsDownload from Download";
		Cursor cursor1 = DatabaseUtil.getInstance().rawQuery(sql1, null);
		try {
		if (cursor1 != null) {
			if (cursor1.getCount() > 0) {
				if (cursor1.moveToFirst()) {
					// i counts every visited row, including rows skipped for an empty Path, and
					// drives the pause below.
					int i = 0;
					do {
						i++;
						String vid = cursor1.getString(cursor1
								.getColumnIndex("_id"));
						String cid = cursor1.getString(cursor1
								.getColumnIndex("CwareID"));
						String path = cursor1.getString(cursor1
								.getColumnIndex("Path"));
						String paper = cursor1.getString(cursor1
								.getColumnIndex("Paper"));
						String timeList = cursor1.getString(cursor1
								.getColumnIndex("TimeList"));

						// Rows with a null or empty Path are left untouched, keeping their inline
						// Paper and TimeList.
						if (path != null && !path.equals("")) {
							// Keeps everything up to and including the last '/'. When Path has no
							// '/', lastIndexOf gives -1 and the prefix is the empty string, so the
							// files are named relative to the process working directory.
							path = path.substring(0,
									path.lastIndexOf("/") + 1);
							FileUtil.createFolder(path);
							// Only the Paper text is encrypted with the caller's key; TimeList is
							// written below as plain bytes.
							paper = AES.encrypt(key, paper);
							FileOutputStream f = new FileOutputStream(path
									+ "paper.xml");
							// try/finally closes each stream even when the write throws; the
							// exception still propagates and stops the loop.
							try {
								f.write(paper.getBytes());
							} finally {
								f.close();
							}
							FileOutputStream f1 = new FileOutputStream(path
									+ "timepoint.xml");
							try {
								// getBytes() uses the platform default charset; a null TimeList
								// throws NullPointerException here and ends the migration.
								f1.write(timeList.getBytes());
							} finally {
								f1.close();
							}

							// Binding order matches the placeholders: the two file paths, then vid
							// and cid for the where clause.
							Object[] obj = new Object[] { path + "paper.xml",
									path + "timepoint.xml", vid, cid };
							DatabaseUtil
									.getInstance()
									.execSQL(
											"update Download set Paper=?,TimeList=? where _id=? and CwareID =?",
											obj);
							// 每处理50条暂停1秒
							if (i % 50 == 0) {
								Thread.sleep(1000);
							}
						}
					} while (cursor1.moveToNext());
				}
			}
		}
		} finally {
			// Runs on both normal exit and exceptions; rawQuery's result is assumed non-null here
			// even though it is null-checked above.
			cursor1.close();
		}

	}

	/**
	 * 更新视频的大小
	 * 
	 * @param cwareID
	 * @param videoid
	 * @param size
	 */
	public static void updateSize(String cwareID, String videoid, int size) {
		// Sets the expected total size of one download row; updateDownloadFinished later copies
		// this value into downloadsize.
		try {
			String sql = "update download set size = ? where cwareID = ? and _id = ?";
			Object[] args = { size, cwareID, videoid };
			DatabaseUtil.getInstance().execSQL(sql, args);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes to CWARE_INNERLISTVIDEO, not to download, matching the course-ware id against
	 * InnerCwareID.
	 */
	public static void updateLength(String cwareID, String videoid, int length) {
		try {
			String sql = "update CWARE_INNERLISTVIDEO set length = ? where InnerCwareID = ? and _id = ?";
			Object[] args = { length, cwareID, videoid };
			DatabaseUtil.getInstance().execSQL(sql, args);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新视频为已完成下载项
	 * 
	 * @param cwareID
	 * @param videoid
	 */
	public static void updateDownloadFinished(String cwareID, String videoid) {

		try {
			// downloadsize = size copies the row's own size column, so progress reads as full, and
			// isdownload = 1 moves the row from the downloading lists (isdownload<>1) into the
			// downloaded lists (isdownload=1).
			String sql = "update download set downloadsize = size,isdownload = 1 where cwareID = ? and _id = ?";
			Object[] args = { cwareID, videoid };
			DatabaseUtil.getInstance().execSQL(sql, args);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 判断某视频是否有下载项
	 * 
	 * @param cwareID
	 * @param videoid
	 * @return true 存在至少一个；false 不存在
	 */
	public static boolean hasDownloadMediaType(String cwareID, String videoid) {

		// Used by every insert path as the duplicate guard; it has no try, so query errors reach
		// the caller.
		boolean hasDownload = false;

		String[] arg = { cwareID, videoid };
		String sql = "select * from download where  CwareID = ? and _id = ?";

		Cursor cursor = DatabaseUtil.getInstance().rawQuery(sql, arg);

		// Any matching row, whatever its uid or status, counts as existing.
		if (cursor.getCount() > 0) {
			hasDownload = true;
		}
		cursor.close();

		return hasDownload;

	}

	/**
	 * 判断视频是否下载完成
	 * 
	 * @param cwareID
	 * @param videoid
	 * @return true 下载完成； false 未下载完成
	 */
	public static boolean isDownload(String cwareID, String videoid) {

		boolean isDownload = false;

		String[] arg = { cwareID, videoid };
		String sql = "select isDownload from download where  CwareID = ? and _id = ?";

		Cursor cursor = DatabaseUtil.getInstance().rawQuery(sql, arg);

		if (cursor.moveToNext()) {
			// The flag is compared as text, so both the string "0" written by insertDownload and
			// the integer 1 written by updateDownloadFinished are read correctly; any value other
			// than "1" counts as unfinished.
			if ("1".equals(cursor.getString(0))) {
				isDownload = true;
			}
		}
		cursor.close();

		return isDownload;

	}

	/**
	 * 查询下载项的视频类型
	 * 
	 * @param cwareid
	 * @param videoid
	 * @return
	 */
	public static int selectDownloadMediaType(String cwareid, String videoid) {

		// -1 is returned when no download row matches.
		int videoType = -1;

		String[] arg = { cwareid, videoid };
		String sql = "select Type from download where CwareID = ? and _id = ?";
		Cursor cursor = DatabaseUtil.getInstance().rawQuery(sql, arg);
		if (cursor.moveToNext()) {
			videoType = cursor.getInt(0);
		}

		cursor.close();

		return videoType;
	}

	/**
	 * 查询用户未完成的下载量
	 * 
	 * @param uid
	 */
	public static int selectIsDownloadCount(String uid, String cid) {
		String[] arg = { uid, cid };
		// Only rows whose isDownload equals 0 are counted, so rows holding other unfinished status
		// values are not included; the join limits them to cwares whose cid equals the given cid.
		String sql = "select a._id from download as a,cware as b where a.isDownload = 0 and a.Uid=? and b.cid =? and a.CwareID = b._id";
		Cursor cursor = DatabaseUtil.getInstance().rawQuery(sql, arg);

		int count = cursor.getCount();

		cursor.close();

		return count;
	}

	/**
	 * 查询某个下载项信息
	 * 
	 * @param cwareID
	 *            课件ID
	 * @param videoid
	 *            视频ID
	 * @return
	 */
	public static Map<String, Integer> selectDownload(String cwareID,
			String videoid) {

		// Stays null when no row matches, so callers must null-check before reading the four keys.
		Map<String, Integer> map = null;
		String[] arg = { cwareID, videoid };
		String sql = "select downloadsize,size,Type,isDownload from download where cwareID = ? and _id = ?";
		Cursor cursor = DatabaseUtil.getInstance().rawQuery(sql, arg);
		if (cursor.moveToNext()) {
			map = new HashMap<String, Integer>();
			map.put("downloadsize", cursor.getInt(0));
			map.put("size", cursor.getInt(1));
			map.put("Type", cursor.getInt(2));
			map.put("isDownload", cursor.getInt(3));
		}
		cursor.close();

		return map;
	}

	/**
	 * 查询已完成下载的视频类型
	 * 
	 * @param cwareid
	 * @param videoid
	 * @return
	 */
	public static int selectCompleteDownloadMediaType(String cwareid,
			String videoid) {

		int videoType = -1;

		// The id goes through StringUtil.unformatVid first, reversing the StringUtil.formatVid
		// applied to video ids in getDownloadingChilds and getDownloadAllChilds; the other lookups
		// here use the id as given.
		String[] arg = { cwareid, StringUtil.unformatVid(videoid) };
		String sql = "select Type from download where CwareID = ? and _id = ?  and IsDownload = 1";
		Cursor cursor = DatabaseUtil.getInstance().rawQuery(sql, arg);

		// Only finished rows (IsDownload = 1) match; otherwise -1 is returned.
		if (cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				videoType = cursor.getInt(0);
			}
		}

		cursor.close();

		return videoType;
	}

	/**
	 * 根据登录用户获取课件ID
	 * 
	 * @param uid
	 * @return
	 */
	public static ArrayList<String> selectCwIdByUid(String uid) {
		ArrayList<String> cwIds = new ArrayList<String>();

		String[] arg = { uid };
		// The query has no distinct, so a cware whose cid matches several course rows for the user
		// is added once per match.
		String sql = "select cwid from CWARE as a inner join course_user_course as b on a.cid = b.courseid where b.uid = ?";
		Cursor cursor = DatabaseUtil.getInstance().rawQuery(sql, arg);

		while (cursor.moveToNext()) {
			cwIds.add(cursor.getString(0));
		}

		cursor.close();

		return cwIds;
	}

	/**
	 * 根据CwareID获取CwID
	 * 
	 * @param cwareID
	 * @return
	 */
	public static String selectCwIdByCwareID(String cwareID) {
		String cwId = null;

		String[] arg = { cwareID };
		String sql = "select CwID from CWARE where _id = ?";
		Cursor cursor = DatabaseUtil.getInstance().rawQuery(sql, arg);

		// The loop keeps the last matching row's value, and null when there is none; the same
		// holds for the three lookups below.
		while (cursor.moveToNext()) {
			cwId = cursor.getString(0);
		}

		cursor.close();

		return cwId;
	}

	/**
	 * 根据CwareID获取课件CwareUrl
	 * 
	 * @param cwareID
	 * @return
	 */
	public static String selectCwareUrlByCwareID(String cwareID) {
		String cwareUrl = null;

		String[] arg = { cwareID };
		String sql = "select CwareUrl from CWARE where _id = ?";
		Cursor cursor = DatabaseUtil.getInstance().rawQuery(sql, arg);

		while (cursor.moveToNext()) {
			cwareUrl = cursor.getString(0);
		}

		cursor.close();

		return cwareUrl;
	}

	/**
	 * 根据CwID获取CwareID
	 * 
	 * @param cwID
	 * @return
	 */
	public static String selectCwareIDByCwID(String cwID) {
		String cwareID = null;

		String[] arg = { cwID };
		String sql = "select _id from CWARE where CwID = ?";
		Cursor cursor = DatabaseUtil.getInstance().rawQuery(sql, arg);

		while (cursor.moveToNext()) {
			cwareID = cursor.getString(0);
		}

		cursor.close();

		return cwareID;
	}

	/**
	 * 根据课件ID 获取课件名字
	 * 
	 * @param cwID
	 * @return
	 */
	public static String selectCwareNameByCwID(String cwID) {
		String cwareName = null;

		String[] arg = { cwID };
		String sql = "select CwareName from CWARE where CwID = ?";
		Cursor cursor = DatabaseUtil.getInstance().rawQuery(sql, arg);

		while (cursor.moveToNext()) {
			cwareName = cursor.getString(0);
		}

		cursor.close();

		return cwareName;
	}

	/**
	 * 插入一个下载项
	 * 
	 * @param CwareID
	 * @param videoid
	 * @param mediaType
	 * @param uid
	 * @param isDownload
	 * @param Path
	 * @param downloadSize
	 * @param size
	 */
	public static void insertDownload(String CwareID, String videoid,
			int mediaType, String uid, int isDownload, String Path,
			int downloadSize, int size) {

		// Unlike the other insertDownload, the caller supplies status and both sizes; an existing
		// row is left as is, and SQL errors are only printed.
		if (!hasDownloadMediaType(CwareID, videoid)) {
			try {
				String sql = "insert into download (CwareID,_id,uid,Type,isDownload,Path,downloadSize,size,UpdateTime) values (?,?,?,?,?,?,?,?,?)";
				Object[] args = { CwareID, videoid, uid, mediaType,
						isDownload, Path, downloadSize, size,
						DateUtil.getString(new Date()) };

				DatabaseUtil.getInstance().execSQL(sql, args);

			} catch (Exception e) {

				e.printStackTrace();
			}
		}
	}

	/**
	 * 恢复课件下载
	 * 
	 * @param CwareID
	 * @param videoid
	 * @param mediaType
	 * @param uid
	 * @param isDownload
	 * @param Path
	 * @param downloadSize
	 * @param size
	 */
	public static void recoveryDownload(String CwareID, String videoid,
			int mediaType, String uid, int isDownload, String Path,
			long downloadSize, long size) {
		// Same insert as the sizing insertDownload but takes long sizes, and logs each restored
		// row; an existing row is not overwritten.
		if (!hasDownloadMediaType(CwareID, videoid)) {
			try {
				String sql = "insert into download (CwareID,_id,uid,Type,isDownload,Path,downloadSize,size,UpdateTime) values (?,?,?,?,?,?,?,?,?)";
				Object[] args = { CwareID, videoid, uid, mediaType,
						isDownload, Path, downloadSize, size,
						DateUtil.getString(new Date()) };

				DatabaseUtil.getInstance().execSQL(sql, args);
				Logger.i("Download1Service", "恢复课件：" + CwareID + "-" + videoid);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Copies rows from another database handle into DatabaseUtil's database, skipping pairs
	 * already present. Imported rows get the current time as UpdateTime rather than the source
	 * value, and the sizes are read with getInt. Errors from either database propagate to the
	 * caller.
	 */
	public static void insertDownload(SQLiteDatabase db) throws Exception {
		String sql = "select CwareID,_id,Type,uid,isDownload,Path,downloadSize,size from download";
		Cursor cursor = db.rawQuery(sql, null);

		while (cursor.moveToNext()) {

			String cwareID = cursor.getString(0);
			String videoid = cursor.getString(1);

			if (!hasDownloadMediaType(cwareID, videoid)) {// 当前库中没有该下载项时导入
				String sql1 = "insert into download (CwareID,_id,Type,uid,isDownload,Path,downloadSize,size,UpdateTime) values (?,?,?,?,?,?,?,?,?)";
				Object[] args = { cwareID, videoid, cursor.getInt(2),
						cursor.getString(3), cursor.getInt(4),
						cursor.getString(5), cursor.getInt(6),
						cursor.getInt(7), DateUtil.getString(new Date()) };

				DatabaseUtil.getInstance().execSQL(sql1, args);
			}
		}

		cursor.close();

	}

	/**
	 * 根据课件ID与视频ID获取下载路径
	 * 
	 * @param CwareID
	 * @param videoId
	 * @return
	 */
	public static String selectDownloadPath(String CwareID, String videoId) {
		// Returns "" when no row matches; a row whose Path is SQL NULL gives null.
		String dir = "";
		String[] arg = { CwareID, videoId };

		String sql = "select Path from download where CwareID=? and _id = ?";
		Cursor cursor = DatabaseUtil.getInstance().rawQuery(sql, arg);

		if (cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				dir = cursor.getString(0);
			}
		}
		cursor.close();
		return dir;
	}

	/**
	 * 根据课件ID获取已下载大小
	 * 
	 * @param CwareID
	 * @return
	 */
	public static int selectCwareTotalSize(String CwareID) {
		int size = 0;
		String[] arg = { CwareID };
		// Sums downloadsize over every row of this cware, for all users; the aggregate always
		// yields one row, even when nothing matches.
		String sql = "select sum(downloadsize) from download where CwareID = ?";
		Cursor cursor = null;
		try {
			cursor = DatabaseUtil.getInstance().rawQuery(sql, arg);
			if (cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					size = cursor.getInt(0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return size;
	}

	/**
	 * The returned cursor is left open; the caller must close it.
	 */
	public static Cursor getDownloadCwares() {
		String sql = "select distinct a.Uid as Uid,a.CwareID as CwareID,b.CwareName from Download as a join Cware as b on a.CwareID = b._id";
		return DatabaseUtil.getInstance().rawQuery(sql, null);
	}

	/**
	 * 删除关闭课件
	 * 
	 * @param CwareID
	 * @param uid
	 */
	public static void deleteCloseCware(String CwareID, String uid) {
		// Deletes the files of this user's downloads for one cware, then their rows. A null Path
		// throws inside the loop, the outer catch prints it, and the row delete below is skipped.
		try {
			String[] arg = { CwareID, uid };

			String sql = "select Path from Download where CwareID = ? and Uid = ?";
			Cursor cursor = DatabaseUtil.getInstance().rawQuery(sql, arg);
			try {
			if (cursor.moveToFirst()) {
				do {
					String path = cursor.getString(0);
					// Only paths ending in "dat" have files removed; the test is on the suffix
					// alone, so a name ending in "xdat" also matches.
					if (path.endsWith("dat")) {
						File file = new File(path);
						if (file.exists()) {
							// Removes the whole parent folder, not just the file, e.g.
							// "/a/b/v.dat" deletes "/a/b" with any paper.xml or timepoint.xml
							// beside it.
							FileUtil.delete(file.getParent());
						}
					}
				} while (cursor.moveToNext());
			}
			} finally {
				cursor.close();
			}

			// Runs after the cursor is closed and only when the file pass did not throw.
			DatabaseUtil.getInstance().execSQL(
					"delete from Download where CwareID = ? and Uid = ?", arg);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Builds one group per cware the user has with at least one unfinished download, ordered by
	 * download UpdateTime ascending. Each group issues its own child query through
	 * getDownloadingChilds, so the query count grows with the number of groups.
	 */
	public static ArrayList<DownloadingGroup> getDownloadingGroups(String uid,
			String androidid) {
		String sql = "select distinct c.cid,c.name,a._id,a.cwarename,d.cwclassname,d.cwyear,d.teachername from cware as a inner join course_user_cware as b on a.cwid=b.cwid and b.uid = ?"
				+ " inner join subject as c on b.courseid=c.cid inner join cware_detail as d on a.cwid=d.cwid inner join download as e on a._id =e.cwareid and e.isdownload<>1 order by e.updatetime asc";
		String[] arg = { uid };
		Cursor cursor = DatabaseUtil.getInstance().rawQuery(sql, arg);

		ArrayList<DownloadingGroup> groups = new ArrayList<DownloadingGroup>();
		while (cursor.moveToNext()) { // 添加课件

			DownloadingGroup group = new DownloadingGroup();
			group.setCourseID(cursor.getString(0));
			group.setCourseName(cursor.getString(1));
			group.setCwareID(cursor.getString(2));
			String cwareTitle = "";
			// Column 5 is cwyear; when it is empty or the literal text "null" the title is
			// "【class】teacher", otherwise the year is appended, e.g. class "A", teacher "T", year
			// "Y" gives "【A】T(Y)".
			if (TextUtils.isEmpty(cursor.getString(5))
					|| cursor.getString(5).equals("null")) {
				cwareTitle = "【" + cursor.getString(4) + "】"
						+ cursor.getString(6);
			} else {
				cwareTitle = "【" + cursor.getString(4) + "】"
						+ cursor.getString(6) + "(" + cursor.getString(5) + ")";
			}
			group.setCwareName(cwareTitle);
			group.setDownloadingChilds(getDownloadingChilds(group.getCwareID(),
					androidid));
			groups.add(group);
		}
		cursor.close();

		return groups;

	}

	public static ArrayList<DownloadingChild> getDownloadingChilds(
			String cwareid, String androidid) {

		// Joins each unfinished download row of the cware with its video entry and chapter
		// (video_part); a row without a matching video or chapter is left out.
		String sql = "select distinct b.videoname,b._id,b.audiourl,b.videourl,b.videoHDurl,b.zipaudiourl,b.zipvideourl,b.zipvideohdurl,a.IsDownload,a.Path,a.downloadsize,a.size,a.Type,c.PartName,a.CwareID from download as a "
				+ "inner join cware_innerlistvideo as b on a.cwareid = b.innercwareid and a.cwareid = ?"
				+ " and a._id=b._id and a.isdownload<>1 inner join video_part as c on c.cwareid = b.innercwareid and b.partid=c.partid";

		String[] arg = { cwareid };

		Cursor cursor = DatabaseUtil.getInstance().rawQuery(sql, arg);

		ArrayList<DownloadingChild> childs = new ArrayList<DownloadingChild>();
		while (cursor.moveToNext()) {
			DownloadingChild child = new DownloadingChild();
			child.setVideoName(cursor.getString(0));
			// Video ids are handed out in formatted form; selectCompleteDownloadMediaType
			// unformats them again before querying.
			child.setVideoID(StringUtil.formatVid(cursor.getString(1)));
			// Each URL column is decrypted with androidid as key, and null or empty values become
			// "". A single try covers all six, so a decrypt failure leaves that URL and the ones
			// after it unset, while the child is still added.
			try {
				if (StringUtil.isNotNull(cursor.getString(2))) {
					child.setAudioUrl(AES.decrypt(androidid,
							cursor.getString(2)));
				} else {
					child.setAudioUrl("");
				}
				if (StringUtil.isNotNull(cursor.getString(3))) {
					child.setVideoUrl(AES.decrypt(androidid,
							cursor.getString(3)));
				} else {
					child.setVideoUrl("");
				}
				if (StringUtil.isNotNull(cursor.getString(4))) {
					child.setVideoHDUrl(AES.decrypt(androidid,
							cursor.getString(4)));
				} else {
					child.setVideoHDUrl("");
				}
				if (StringUtil.isNotNull(cursor.getString(5))) {
					child.setZipAudioUrl(AES.decrypt(androidid,
							cursor.getString(5)));
				} else {
					child.setZipAudioUrl("");
				}
				if (StringUtil.isNotNull(cursor.getString(6))) {
					child.setZipVideoUrl(AES.decrypt(androidid,
							cursor.getString(6)));

				} else {
					child.setZipVideoUrl("");
				}
				if (StringUtil.isNotNull(cursor.getString(7))) {
					child.setZipVideoHDUrl(AES.decrypt(androidid,
							cursor.getString(7)));
				} else {
					child.setZipVideoHDUrl("");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			// A stored status of 0 is reported as 4; any other value is passed through unchanged.
			if (cursor.getInt(8) == 0) {
				child.setDownloadStatus(4);
			} else {
				child.setDownloadStatus(cursor.getInt(8));
			}
			child.setDownloadPath(cursor.getString(9));
			child.setDownloadSize(cursor.getInt(10));
			child.setFileSize(cursor.getInt(11));
			child.setMediaType(cursor.getInt(12));
			child.setChapterName(cursor.getString(13));
			child.setCwareID(cursor.getString(14));

			childs.add(child);
		}

		cursor.close();

		return childs;

	}

	/**
	 * Lists subjects in which the user has at least one finished download, newest first, keeping
	 * only those whose enddate passes MySubjectService.checkTime. Only subject id and name are
	 * copied into each PublicObject.
	 */
	public static ArrayList<PublicObject> getDownloadedPublicObjects(String uid) {
		String sql = "select distinct c.cid,c.name,d.boardid,d.enddate,d.downloadopen from cware as a inner join course_user_cware as b"
				+ " on a.cwid=b.cwid and b.uid = ?"
				+ " inner join subject as c on b.courseid=c.cid inner join course_user_course "
				+ "as d on c.cid=d.courseid inner join download as e on a._id =e.cwareid and e.isdownload=1 order by e.updatetime desc";
		String[] arg = { uid };

		Cursor cursor = DatabaseUtil.getInstance().rawQuery(sql, arg);
		ArrayList<PublicObject> publicObjects = new ArrayList<PublicObject>();
		while (cursor.moveToNext()) {
			PublicObject publicObject = new PublicObject();
			publicObject.setSubjectID(cursor.getString(0));
			publicObject.setSubjectName(cursor.getString(1));
			if (MySubjectService.checkTime(cursor.getString(3))) {
				publicObjects.add(publicObject);
			}

		}
		cursor.close();

		return publicObjects;
	}

	/**
	 * Lists the finished-download cwares of one course for one user, newest download first, with
	 * the same bracketed title rule as the groups.
	 */
	public static ArrayList<CwareDownload> getDownloadedCwares(String courseid,
			String uid) {
		String sql = "select distinct a._id,a.cwarename,c.cwclassname,c.cwyear,c.teachername,c.cwareImg,b.mobileopen,a.cwID,a.CwareUrl from cware as a inner join course_user_cware as b on a.cwid=b.cwid and b.courseid = ? and b.uid = ?"
				+ " inner join cware_detail as c on a.cwid=c.cwid inner join download as d on a._id =d.cwareid and d.isdownload=1 order by d.updatetime desc";

		String[] arg = { courseid, uid };

		Cursor cursor = DatabaseUtil.getInstance().rawQuery(sql, arg);

		ArrayList<CwareDownload> cwares = new ArrayList<CwareDownload>();

		while (cursor.moveToNext()) {
			CwareDownload cware = new CwareDownload();
			cware.setCwareID(cursor.getString(0));
			cware.setCwareName(cursor.getString(1));
			cware.setClassName(cursor.getString(2));
			cware.setYearName(cursor.getString(3));
			cware.setTeacherName(cursor.getString(4));
			cware.setCwareImg(cursor.getString(5));
			cware.setMoblieOpen(cursor.getString(6));
			cware.setCwID(cursor.getString(7));
			cware.setCwareUrl(cursor.getString(8));
			String downloadTitle = "";
			// The year test reads the value just stored on the object, which is cursor column 3.
			if (TextUtils.isEmpty(cware.getYearName())
					|| cware.getYearName().equals("null")) {
				downloadTitle = "【" + cursor.getString(2) + "】"
						+ cursor.getString(4);
			} else {
				downloadTitle = "【" + cursor.getString(2) + "】"
						+ cursor.getString(4) + "(" + cursor.getString(3) + ")";
			}
			cware.setDownloadTitle(downloadTitle);
			cwares.add(cware);

		}

		cursor.close();

		return cwares;
	}

	/**
	 * Same as getDownloadingGroups except that finished downloads are included too, and children
	 * come from getDownloadAllChilds.
	 */
	public static ArrayList<DownloadingGroup> getDownloadAllGroups(String uid,
			String androidid) {
		String sql = "select distinct c.cid,c.name,a._id,a.cwarename,d.cwclassname,d.cwyear,d.teachername from cware as a inner join course_user_cware as b on a.cwid=b.cwid and b.uid = ?"
				+ " inner join subject as c on b.courseid=c.cid inner join cware_detail as d on a.cwid=d.cwid inner join download as e on a._id =e.cwareid order by e.updatetime asc";
		String[] arg = { uid };
		Cursor cursor = DatabaseUtil.getInstance().rawQuery(sql, arg);

		ArrayList<DownloadingGroup> groups = new ArrayList<DownloadingGroup>();
		while (cursor.moveToNext()) { // 添加课件

			DownloadingGroup group = new DownloadingGroup();
			group.setCourseID(cursor.getString(0));
			group.setCourseName(cursor.getString(1));
			group.setCwareID(cursor.getString(2));
			String cwareTitle = "";
			if (TextUtils.isEmpty(cursor.getString(5))
					|| cursor.getString(5).equals("null")) {
				cwareTitle = "【" + cursor.getString(4) + "】"
						+ cursor.getString(6);
			} else {
				cwareTitle = "【" + cursor.getString(4) + "】"
						+ cursor.getString(6) + "(" + cursor.getString(5) + ")";
			}
			group.setCwareName(cwareTitle);
			group.setDownloadingChilds(getDownloadAllChilds(group.getCwareID(),
					androidid));
			groups.add(group);
		}
		cursor.close();

		return groups;
	}

	/**
	 * Same mapping as getDownloadingChilds without the isdownload<>1 filter, so finished rows are
	 * included as well.
	 */
	public static ArrayList<DownloadingChild> getDownloadAllChilds(
			String cwareid, String androidid) {

		String sql = "select distinct b.videoname,b._id,b.audiourl,b.videourl,b.videoHDurl,b.zipaudiourl,b.zipvideourl,b.zipvideohdurl,a.IsDownload,a.Path,a.downloadsize,a.size,a.Type,c.PartName,a.CwareID from download as a "
				+ "inner join cware_innerlistvideo as b on a.cwareid = b.innercwareid and a.cwareid = ?"
				+ " and a._id=b._id inner join video_part as c on c.cwareid = b.innercwareid and b.partid=c.partid";

		String[] arg = { cwareid };

		Cursor cursor = DatabaseUtil.getInstance().rawQuery(sql, arg);

		ArrayList<DownloadingChild> childs = new ArrayList<DownloadingChild>();
		while (cursor.moveToNext()) {
			DownloadingChild child = new DownloadingChild();
			child.setVideoName(cursor.getString(0));
			child.setVideoID(StringUtil.formatVid(cursor.getString(1)));
			try {
				if (StringUtil.isNotNull(cursor.getString(2))) {
					child.setAudioUrl(AES.decrypt(androidid,
							cursor.getString(2)));
				} else {
					child.setAudioUrl("");
				}
				if (StringUtil.isNotNull(cursor.getString(3))) {
					child.setVideoUrl(AES.decrypt(androidid,
							cursor.getString(3)));
				} else {
					child.setVideoUrl("");
				}
				if (StringUtil.isNotNull(cursor.getString(4))) {
					child.setVideoHDUrl(AES.decrypt(androidid,
							cursor.getString(4)));
				} else {
					child.setVideoHDUrl("");
				}
				if (StringUtil.isNotNull(cursor.getString(5))) {
					child.setZipAudioUrl(AES.decrypt(androidid,
							cursor.getString(5)));
				} else {
					child.setZipAudioUrl("");
				}
				if (StringUtil.isNotNull(cursor.getString(6))) {
					child.setZipVideoUrl(AES.decrypt(androidid,
							cursor.getString(6)));

				} else {
					child.setZipVideoUrl("");
				}
				if (StringUtil.isNotNull(cursor.getString(7))) {
					child.setZipVideoHDUrl(AES.decrypt(androidid,
							cursor.getString(7)));
				} else {
					child.setZipVideoHDUrl("");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			// Here finished rows reach this branch, so status 1 is passed through, alongside 0
			// mapped to 4.
			if (cursor.getInt(8) == 0) {
				child.setDownloadStatus(4);
			} else {
				child.setDownloadStatus(cursor.getInt(8));
			}
			child.setDownloadPath(cursor.getString(9));
			child.setDownloadSize(cursor.getInt(10));
			child.setFileSize(cursor.getInt(11));
			child.setMediaType(cursor.getInt(12));
			child.setChapterName(cursor.getString(13));
			child.setCwareID(cursor.getString(14));

			childs.add(child);
		}

		cursor.close();

		return childs;

	}

}
