/*
 * Stores received push messages per user in the jpush_msg table through the shared DatabaseUtil
 * instance, and reads them back. insert always writes a new row marked unread (isread 0). getMsgs
 * returns one user's rows newest first by _id. setRead and delete each act on a single row,
 * selected by the _id that getMsgs put into Msg.id.
 */
package com.obdera.med.phone.jpush;

import android.content.ContentValues;
import android.database.Cursor;

import com.obdera.frame.db.DatabaseUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 收到的推送消息, 按用户存在jpush_msg表里.
 */
public class MsgService {

	/**
	 * One jpush_msg row as getMsgs builds it; read is true only when the isread column holds
	 * exactly 1.
	 */
	public static class Msg {
		public long id;
		public String title;
		public String content;
		public String time;
		public boolean read;
	}

	public static void insert(String uid, String title, String content, String time) {
		ContentValues cv = new ContentValues();
		cv.put("uid", uid);
		cv.put("title", title);
		cv.put("content", content);
		cv.put("time", time);
		cv.put("isread", 0);
		DatabaseUtil.getInstance().insert("jpush_msg", null, cv);
	}

	/** 用户的消息, 最新的在前 */
	public static List<Msg> getMsgs(String uid) {
		Cursor cursor = DatabaseUtil.getInstance().rawQuery(
				"select _id, title, content, time, isread from jpush_msg where uid = ? order by _id desc",
				new String[] { uid });
		List<Msg> msgs = new ArrayList<Msg>();
		// Columns are read by position, so this order must match the select list in the query
		// above.
		while (cursor.moveToNext()) {
			Msg msg = new Msg();
			msg.id = cursor.getLong(0);
			msg.title = cursor.getString(1);
			msg.content = cursor.getString(2);
			msg.time = cursor.getString(3);
			msg.read = cursor.getInt(4) == 1;
			msgs.add(msg);
		}
		cursor.close();
		return msgs;
	}

	public static void setRead(long id) {
		ContentValues cv = new ContentValues();
		cv.put("isread", 1);
		DatabaseUtil.getInstance().update("jpush_msg", cv, "_id = ?", new String[] { String.valueOf(id) });
	}

	public static void delete(long id) {
		DatabaseUtil.getInstance().delete("jpush_msg", "_id = ?", new String[] { String.valueOf(id) });
	}
}
