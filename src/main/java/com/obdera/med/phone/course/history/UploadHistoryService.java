/*
 * Moves play history between the local "history" table and the JSON used for syncing. The
 * updateHistory overloads upsert a row keyed by video id, cware id and uid, optionally with
 * subject, and mark it synstatus 1. The getNotSynHistorys overloads read rows whose synstatus is
 * not 1 from the last seven days and keep the newest row per cware. predHistoryData serializes
 * such a list. Positions are seconds in HistoryRecord and milliseconds in the table.
 */
package com.obdera.med.phone.course.history;

import android.content.ContentValues;
import android.database.Cursor;

import com.obdera.frame.db.DatabaseUtil;
import com.obdera.frame.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadHistoryService {

	/**
	 * Updates the row matching video id, cware id and uid, and inserts only when none matched.
	 * subjectid is added only on the insert path, so an existing row keeps its subject.
	 */
	public static void updateHistory(HistoryRecord historyInfo) {
		if (historyInfo != null) {
			// 查找是否有已经有数据 若有 则更新 非则插入
			String table = "history";
			String whereClause = "_id = ? and CwareID = ? and Uid = ?";
			String[] whereArgs = { historyInfo.getVideoid(),
					historyInfo.getCwareid(), historyInfo.getUid() };
			ContentValues values = new ContentValues();
			values.put("_id", historyInfo.getVideoid());
			values.put("CwareID", historyInfo.getCwareid());
			values.put("Uid", historyInfo.getUid());
			values.put("HistoryTime", historyInfo.getStudyDate());
			// A null or non-numeric studyTime throws NumberFormatException and stores 0. The
			// product is an int, so it is exact only up to 2147483 seconds.
			try {
				// 秒转换为毫秒
				int time = Integer.valueOf(historyInfo.getStudyTime())
						* 1000;
				values.put("LastPlayPosition", time);

			} catch (NumberFormatException e) {
				values.put("LastPlayPosition", 0);
				e.printStackTrace();
			}
			// Value 1 makes the getNotSynHistorys queries skip this row.
			values.put("synstatus", 1);
			int i = DatabaseUtil.getInstance().update(table, values,
					whereClause, whereArgs);
			// update returns the affected row count; zero means no matching row exists yet.
			if (i <= 0) {
				values.put("subjectid", historyInfo.getCourseID());
				DatabaseUtil.getInstance().insert(table, null, values);
			}
		}
	}

	/**
	 * Fills subjectid only on matching rows whose subjectid is null, so a subject already set is
	 * never replaced. The uid argument is used, not the record's own uid.
	 */
	public static void updateHistorySubject(String subjectID,
			HistoryRecord historyInfo, String uid) {
		String[] args = new String[] { subjectID, historyInfo.getVideoid(),
				historyInfo.getCwareid(), uid };
		String sql = "update History set subjectid = ? where _id = ? and CwareID = ? and Uid = ? and subjectid is null";
		DatabaseUtil.getInstance().execSQL(sql, args);
	}

	/**
	 * Does nothing when subjectID is empty. subjectid is part of the key and is put into values
	 * before the update, so both the update and the insert write it.
	 */
	public static void updateHistory(HistoryRecord historyInfo, String subjectID) {
		if (historyInfo != null && !StringUtil.isEmpty(subjectID)) {
			// 查找是否有已经有数据 若有 则更新 非则插入
			String table = "history";
			String whereClause = "_id = ? and CwareID = ? and Uid = ? and subjectid=?";
			String[] whereArgs = { historyInfo.getVideoid(),
					historyInfo.getCwareid(), historyInfo.getUid(),
					subjectID };
			ContentValues values = new ContentValues();
			values.put("_id", historyInfo.getVideoid());
			values.put("CwareID", historyInfo.getCwareid());
			values.put("Uid", historyInfo.getUid());
			values.put("subjectid", subjectID);
			values.put("HistoryTime", historyInfo.getStudyDate());
			try {
				// 秒转换为毫秒
				int time = Integer.valueOf(historyInfo.getStudyTime())
						* 1000;
				values.put("LastPlayPosition", time);

			} catch (NumberFormatException e) {
				values.put("LastPlayPosition", 0);
				e.printStackTrace();
			}
			values.put("synstatus", 1);
			int i = DatabaseUtil.getInstance().update(table, values,
					whereClause, whereArgs);
			if (i <= 0) {

				DatabaseUtil.getInstance().insert(table, null, values);
			}
		}
	}

	/**
	 * Marks every row played within the last seven days, local time, as synced; older rows keep
	 * their status. The update has no placeholders, so it takes null args.
	 */
	public static void updateHistorySynStatus() {
		String table = "history";
		// julianday gives the difference in fractional days. A row three days old gives about 3
		// and matches; one eight days old does not.
		String whereClause = "julianday(datetime('now','localtime'))-julianday(HistoryTime) <7";
		ContentValues values = new ContentValues();
		values.put("synstatus", 1);
		DatabaseUtil.getInstance().update(table, values, whereClause, null);
	}

	/**
	 * 将历史记录拼装为JSON字符串
	 * 
	 * @param historys
	 * @return String
	 */
	public static String predHistoryData(List<HistoryRecord> historys) {
		// A null list yields an empty string, not JSON. An empty list yields {"history":[]}.
		if (historys == null) {
			return "";
		}
		JSONObject all = new JSONObject();
		JSONArray ja = new JSONArray();
		try {
			int historyCount = historys.size();
			for (int i = 0; i < historyCount; i++) {
				JSONObject temp = new JSONObject();

				temp.put("uid", historys.get(i).getUid());
				temp.put("cwareid", historys.get(i).getCwareid());
				temp.put("videoid", historys.get(i).getVideoid());
				// Sends studyTime, which is in seconds.
				temp.put("nextBegineTime", historys.get(i).getStudyTime());
				temp.put("updateTime", historys.get(i).getStudyDate());
				temp.put("cwareUrl", historys.get(i).getCwareUrl());

				ja.put(i, temp);
			}
			all.put("history", ja);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return all.toString();
	}

	/**
	 * 获取没有同步的历史记录
	 * 
	 * @param Uid
	 * @param subjectID
	 * @return
	 */
	public static ArrayList<HistoryRecord> getNotSynHistorys(String Uid,
			String subjectID) {
		// An empty subject returns null, not an empty list.
		if (!StringUtil.isEmpty(subjectID)) {
			// The inner join drops history rows with no matching cware. Ordering by CwareID and
			// then HistoryTime descending puts each cware's rows together, newest first, which the
			// loop below relies on.
			String sql = "select a._id,a.CwareID,a.Uid,a.HistoryTime,a.LastPlayPosition,b.cwareurl from history as a inner join cware as b on a.cwareid = b._id "
					+ "where a.synstatus <>1 and  a.Uid = ? and a.subjectid = ? and julianday(datetime('now','localtime'))-julianday(a.HistoryTime) <7 "
					+ "order by a.CwareID,a.HistoryTime desc";
			String[] arg = { Uid, subjectID };
			Cursor c = DatabaseUtil.getInstance().rawQuery(sql, arg);
			ArrayList<HistoryRecord> list = new ArrayList<HistoryRecord>();
			// Only the first row of each CwareID run is kept. Rows (c1, day3), (c1, day1), (c2,
			// day2) give two records: c1/day3 and c2/day2.
			String cwareid = "";
			while (c.moveToNext()) {
				if (cwareid.equals(c.getString(1))) {
					continue;
				} else {
					cwareid = c.getString(1);
					HistoryRecord h = new HistoryRecord();
					h.setVideoid(c.getString(0));
					h.setCwareid(cwareid);
					h.setUid(c.getString(2));
					h.setStudyDate(c.getString(3));
					// Converts milliseconds to seconds, truncating: 95500 becomes "95".
					h.setStudyTime(c.getInt(4) / 1000 + "");
					h.setCwareUrl(c.getString(5));
					list.add(h);
				}
			}
			c.close();
			return list;
		}
		return null;
	}

	/**
	 * Same query and dedupe as the subject overload, across all subjects. An empty uid returns
	 * null.
	 */
	public static List<HistoryRecord> getNotSynHistorys(String Uid) {
		if (!StringUtil.isEmpty(Uid)) {
			String sql = "select a._id,a.CwareID,a.Uid,a.HistoryTime,a.LastPlayPosition,b.cwareurl from history as a inner join cware as b on a.cwareid = b._id "
					+ "where a.synstatus <>1 and  a.Uid = ? and julianday(datetime('now','localtime'))-julianday(a.HistoryTime) <7 "
					+ "order by a.CwareID,a.HistoryTime desc";
			String[] arg = { Uid };
			Cursor c = DatabaseUtil.getInstance().rawQuery(sql, arg);
			List<HistoryRecord> list = new ArrayList<HistoryRecord>();
			// Keeps the newest row per cware, as in the subject overload.
			String cwareid = "";
			while (c.moveToNext()) {
				if (cwareid.equals(c.getString(1))) {
					continue;
				} else {
					cwareid = c.getString(1);
					HistoryRecord h = new HistoryRecord();
					h.setVideoid(c.getString(0));
					h.setCwareid(cwareid);
					h.setUid(c.getString(2));
					h.setStudyDate(c.getString(3));
					h.setStudyTime(c.getInt(4) / 1000 + "");
					h.setCwareUrl(c.getString(5));
					list.add(h);
				}
			}
			c.close();
			return list;
		}
		return null;
	}
}
