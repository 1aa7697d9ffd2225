/*
 * Reads and writes the local History table used by the player. It finds the subject of the latest
 * lesson, reads and updates a video's last play position, creates rows, and lists a subject's
 * history joined with cware and video details. Rows are matched by video id (_id), CwareID, Uid
 * and usually subjectid. insertHistory and updateHistoryTime set synstatus 0, which
 * UploadHistoryService's not-synced queries select for upload.
 */
package com.obdera.med.phone.course.service;

import android.database.Cursor;

import com.obdera.frame.db.DatabaseUtil;
import com.obdera.frame.utils.DateUtil;
import com.obdera.med.phone.course.entity.Cware;
import com.obdera.med.phone.course.entity.History;
import com.obdera.med.phone.course.entity.Subject;

import java.util.ArrayList;
import java.util.Date;

/**
 * 历史记录相关
 */
public class HistoryService {
	/**
	 * 获取最后听课的科目信息
	 * 
	 * @param uid
	 * @return
	 */
	public static Subject getLastSubjectInfo(String uid) {
		Subject subject = null;
		// Links History to CWARE by cware id, to cware_detail by CwID and to SUBJECT by cid. After
		// sorting by HistoryTime descending, the first row is the latest lesson. The method
		// returns null when there are no rows or on any error.
		String sql = "select b.cid,c.boardid,d.name from History as a,CWARE as b,cware_detail as c, SUBJECT as d where a.Uid = ? and a.CwareID=b._id and c.CwID=b.CwID  and b.cid=d.cid order by HistoryTime desc";
		String[] arg = { uid };
		Cursor c = null;
		try {
			// 如果返回内容不为空 且下移到第一个
			c = DatabaseUtil.getInstance().rawQuery(sql, arg);
			if (c.getCount() > 0 && c.moveToFirst()) {
				subject = new Subject();
				String courseid = c.getString(0);
				String boardid = c.getString(1);
				String name = c.getString(2);
				subject.setSId(courseid);
				subject.setBoardid(boardid);
				subject.setName(name);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return subject;
	}

	/**
	 * 获取最后一次播放视频的结束时间
	 * 
	 * @param vid
	 * @param cwareid
	 * @param uid
	 * @return
	 */
	public static int getLastPlayPosition(String vid, String cwareid, String uid) {

		int lastPlay = 0;
		// Integer.valueOf turns "007" into "7" to match stored ids. It runs outside the try, so a
		// null or non-numeric vid throws NumberFormatException to the caller.
		String[] arg = { Integer.valueOf(vid).toString(), cwareid, uid };
		String sql = "select LastPlayPosition from History where _id = ? and CwareID = ? and Uid = ?";
		try {
			Cursor c = DatabaseUtil.getInstance().rawQuery(sql, arg);
			// Returns 0 when no row matches or the query fails.
			if (c != null && c.getCount() > 0 && c.moveToFirst()) {

				lastPlay = c.getInt(c.getColumnIndex("LastPlayPosition"));
			}
			c.close();
		} catch (Exception e) {

			e.printStackTrace();
		}

		return lastPlay;
	}

	/**
	 * 是否 已插入历史记录
	 * 
	 * @param vid
	 * @param cwareid
	 * @param uid
	 * @param subjectid
	 * @return
	 */
	public static boolean isExistHistory(String vid, String cwareid,
			String uid, String subjectid) {

		boolean haveHistory = false;
		// Normalizes vid outside the try, so a bad vid throws to the caller.
		String[] arg = { Integer.valueOf(vid).toString(), cwareid, uid,
				subjectid };
		String sql = "select _id from History where _id = ? and CwareID = ? and Uid = ? and subjectid=?";
		// Before testing, the update backfills subjectid onto a matching row that has none, so
		// older subject-less rows are then found by the select. The update compares vid as passed,
		// while the select uses the normalized form. The update also runs outside the try.
		String[] args = new String[] { subjectid, vid, cwareid, uid };
		String sql1 = "update History set subjectid = ? " +
				"where _id = ? and CwareID = ? and Uid = ?" +
				" and subjectid is null";
		DatabaseUtil.getInstance().execSQL(sql1, args);
		Cursor c = null;
		try {

			c = DatabaseUtil.getInstance().rawQuery(sql, arg);
			if (c.getCount() > 0) {
				haveHistory = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			if (c != null && !c.isClosed()) {
				c.close();
			}
		}

		return haveHistory;

	}

	/**
	 * 插入历史记录
	 * 
	 * @param vid
	 * @param uid
	 * @param cwareid
	 * @param subjectid
	 */
	public static void insertHistory(String vid, String uid, String cwareid,
			String subjectid) {
		try {
			// A new row starts at position "1" with synstatus "0" and the current time from
			// DateUtil.
			String[] arg = { vid, uid, cwareid,
					DateUtil.getString(new Date()), "1", subjectid, "0" };
			String sql = "insert into History(_id,Uid,CwareID,HistoryTime,"
					+ "LastPlayPosition,subjectid,synstatus) "
					+ "values(?,?,?,?,?,?,?)";
			DatabaseUtil.getInstance().execSQL(sql, arg);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 更新历史记录
	 * 
	 * @param vid
	 * @param cwareid
	 * @param currentTime
	 * @param uid
	 * @param subjectid
	 */
	public static void updateHistoryTime(String vid, String cwareid,
			int currentTime, String uid, String subjectid) {
		// A position of exactly 1, the value insertHistory seeds, is ignored. Any other value,
		// including 0, is written.
		if (currentTime != 1) {
			try {
				// Here vid is normalized inside the try, so a bad vid is printed rather than
				// thrown.
				Object[] arg = { DateUtil.getString(new Date()), currentTime,
						Integer.valueOf(vid).toString(), cwareid, uid,
						subjectid };
				String sql = "update History set HistoryTime = ?,"
						+ "LastPlayPosition = ? ,synstatus=0 where " +
								"_id = ? and CwareID = ? and Uid = ? and subjectid=?";
				DatabaseUtil.getInstance().execSQL(sql, arg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取历史播放记录
	 * 
	 * @param subjectid
	 * @param uid
	 * @return
	 */
	public static ArrayList<History> getHistorys(String subjectid, String uid) {
		ArrayList<History> result = new ArrayList<History>();
		// DISTINCT removes duplicate joined rows. A row is listed only if its subjectid equals the
		// cware's cid and its video exists in cware_innerlistvideo. Results are newest first.
		String sql = "select distinct a._id,a.cwareid,a.historytime,a.lastplayposition,b.cwarename,c.videoname,c.length,b.CwareUrl,b.CwID from History as a" +
				" inner join CWARE as b on a.cwareid = b._id and a.subjectid = b.cid " +
				"inner join cware_innerlistvideo as c on b._id = c.innercwareid and a._id =c._id " +
				"where a.subjectid = ? and a.Uid = ? order by a.historytime desc";
		String[] arg = { subjectid, uid };
		Cursor c = DatabaseUtil.getInstance().rawQuery(sql, arg);
		while (c.moveToNext()) {
			History history = new History();
			history.setVideoid(c.getInt(0));
			history.setCwareid(c.getInt(1));
			history.setTime(c.getString(2));
			// Raw LastPlayPosition value as stored.
			history.setProgress(c.getInt(3));
			history.setCwareName(c.getString(4));
			history.setVideoName(c.getString(5));
			history.setLength(c.getInt(6));
			history.setCwareUrl(c.getString(7));
			history.setCwID(c.getString(8));
			history.setSubjectID(subjectid);
			result.add(history);
		}
		c.close();
		return result;
	}
	
	/**
	 * Returns null when no CWARE row has both this cid and this _id.
	 */
	public static Cware getCware(String subjectid, String cwareid) {
		String sql = "select _id,CwID,CwareUrl,CwareName from CWARE where cid = ? and _id = ? ";
		String[] arg = { subjectid, cwareid };
		Cursor c = DatabaseUtil.getInstance().rawQuery(sql, arg);
		Cware cware = null;
		if (c != null && c.moveToNext()) {
			cware = new Cware();
			cware.setCwareID(c.getString(0));
			cware.setCwID(c.getString(1));
			cware.setCwareUrl(c.getString(2));
			cware.setCwareName(c.getString(3));
		}
		if (c != null) {
			c.close();
		}
		return cware;
	}
	
}
