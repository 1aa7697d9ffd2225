/*
 * Opens download_temp.db, whose one table records the downloaded length per download path and
 * thread id so that downloads can resume. One helper exists per process, built from the
 * application context.
 */
package com.obdera.download.multithread;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 断点续传记录库(download_temp): 每个下载地址每条线程已下载的长度. 独立于应用主库, FileService用完即关.
 */
public class DBOpenHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "download_temp.db";
	private static DBOpenHelper helper;

	private DBOpenHelper(Context context) {
		super(context, DB_NAME, null, 1);
	}

	public static synchronized DBOpenHelper getHelper(Context context) {
		if (helper == null) {
			helper = new DBOpenHelper(context.getApplicationContext());
		}
		return helper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS makes a repeated run harmless; no unique constraint covers downpath and
		// threadid, so avoiding duplicate rows is left to the code that writes them.
		db.execSQL("CREATE TABLE IF NOT EXISTS download_temp (_id INTEGER PRIMARY KEY AUTOINCREMENT, downpath TEXT, threadid INTEGER, downlength INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
