/*
 * Runs a subclass's schema changes inside one transaction on the shared database obtained from
 * DBHelper.
 */
package com.obdera.frame.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.frame.log.Logger;

/**
 * 数据库升级基类: updateTable()在一个事务里执行子类的alterTable(), 出错则整体回滚.
 */
public class BaseUpdateDBService {
	private static final String TAG = "BaseUpdateDBService";
	protected Context mContext;

	public BaseUpdateDBService(Context context) {
		mContext = context;
	}

	public void updateTable() {
		SQLiteDatabase db = DBHelper.getInstance().getDatabase();
		if (db == null) {
			Logger.e(TAG, "数据库未打开, 跳过升级");
			return;
		}
		db.beginTransaction();
		try {
			alterTable();
			// Reached only when alterTable() returns normally; after an exception,
			// endTransaction() rolls back every change, and the error is logged rather than
			// rethrown.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Logger.e(TAG, "升级数据库失败: " + e.toString());
		} finally {
			db.endTransaction();
		}
	}

	/** 子类在此补充表结构, 默认不做事 */
	protected void alterTable() throws Exception {
	}
}
