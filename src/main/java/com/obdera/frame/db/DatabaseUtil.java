/*
 * Thin singleton facade that forwards each call to whatever database DBHelper has open at that
 * moment, fetching the handle again on every call.
 */
package com.obdera.frame.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 应用数据库的操作入口, 每次都转给DBHelper当前打开的数据库.
 */
public class DatabaseUtil {
	private static DatabaseUtil mInstance;

	private DatabaseUtil() {
	}

	public static synchronized DatabaseUtil getInstance() {
		if (mInstance == null) {
			mInstance = new DatabaseUtil();
		}
		return mInstance;
	}

	/**
	 * Can return null when no database could be opened; each method below then throws
	 * NullPointerException.
	 */
	public SQLiteDatabase getDB() {
		return DBHelper.getInstance().getDatabase();
	}

	/**
	 * Begin, setTransactionSuccessful and end each fetch the handle again, so they pair up only
	 * while DBHelper keeps the same open database between the calls.
	 */
	public void beginTransaction() {
		getDB().beginTransaction();
	}

	public void setTransactionSuccessful() {
		getDB().setTransactionSuccessful();
	}

	public void endTransaction() {
		getDB().endTransaction();
	}

	public void execSQL(String sql) {
		getDB().execSQL(sql);
	}

	public void execSQL(String sql, Object[] bindArgs) {
		getDB().execSQL(sql, bindArgs);
	}

	public Cursor rawQuery(String sql, String[] selectionArgs) {
		return getDB().rawQuery(sql, selectionArgs);
	}

	public long insert(String table, String nullColumnHack, ContentValues values) {
		return getDB().insert(table, nullColumnHack, values);
	}

	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		return getDB().update(table, values, whereClause, whereArgs);
	}

	public int delete(String table, String whereClause, String[] whereArgs) {
		return getDB().delete(table, whereClause, whereArgs);
	}
}
