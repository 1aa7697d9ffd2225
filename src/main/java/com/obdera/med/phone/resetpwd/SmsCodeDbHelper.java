/*
 * Keeps the latest verification code in a one-row SQLite table. onCreate inserts row _id 1 with
 * empty fields, update overwrites that row with uid, code and a millisecond timestamp, and query
 * reads it back. Nothing inserts after creation, so every write targets row 1.
 */
package com.obdera.med.phone.resetpwd;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 短信码存储
 */
public class SmsCodeDbHelper extends SQLiteOpenHelper {
	private static String sDatabaseName = "msg_code.db";
	private String sTableName = "msg_code";

	public SmsCodeDbHelper(Context context) {
		super(context, sDatabaseName, null, 1);
	}

	public void onCreate(SQLiteDatabase db) {
		// _id uid code time
		db.execSQL("create table msg_code (_id INTEGER PRIMARY KEY,uid TEXT,code TEXT,time LONG)");
		// Seeds the single row, because update only matches _id=1 and never inserts.
		ContentValues values = new ContentValues();
		values.put("_id", 1);
		db.insert(sTableName, null, values);
	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * 插入更新数据
	 * @param uid
	 * @param verifyCode
	 */
	public void update(String uid, String verifyCode) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("uid", uid);
		values.put("code", verifyCode);
		values.put("time", System.currentTimeMillis());
		// time is written here, but query returns only uid and code.
		db.update(sTableName, values, "_id=?", new String[]{"1"});
		db.close();
	}
	
	/**
	 * 查询最近的一条数据
	 * @return Map pairs:检测码 code   uid
	 */
	public Map<String, String> query() {
		String uid = null;
		String code = null;
		
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(sTableName, null, "_id=?",
				new String[] {"1"}, null, null, null);
		if(cursor != null) {
			// On an empty result moveToFirst leaves the cursor after the last row, which the next
			// check catches.
			cursor.moveToFirst();
			if(!cursor.isAfterLast()) {
				uid = cursor.getString(cursor.getColumnIndex("uid"));
				code = cursor.getString(cursor.getColumnIndex("code"));
			}
			cursor.close();
		}
		db.close();
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", uid);
		map.put("code", code);
		return map;
	}
	
}
