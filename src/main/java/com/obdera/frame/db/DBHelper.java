/*
 * Lazily opens one SQLite database for the app, preferring a writable directory on external
 * storage named by the dbpath config entry and falling back to internal files storage. A new
 * database (user version 0) is filled by running assets/schema.sql statement by statement in one
 * transaction, then marked version 1. getDatabase() reopens on demand whenever the cached handle
 * is missing or closed, and records the directory used and whether it is on external storage.
 */
package com.obdera.frame.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.extra.BaseConfig;
import com.obdera.frame.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 打开应用数据库. SD卡可写时放在 SD卡/配置dbpath 下, 否则放在应用内部files目录;
 * 首次创建时执行assets/schema.sql建表.
 */
public class DBHelper {
	private static final String TAG = "DBHelper";
	/** 数据库文件名 */
	public static final String DB_NAME = "med.db";
	/** 建表语句文件(assets) */
	public static final String SCHEMA_FILE = "schema.sql";
	/** 建表后的库版本 */
	private static final int SCHEMA_VERSION = 1;
	/**
	 * Singleton; creating it also tries to open the database.
	 */
	private static DBHelper mInstance;
	private SQLiteDatabase mDatabase;
	private String mDbname = DB_NAME;
	/** 数据库所在目录 */
	private String mDbPathName;
	/** 数据库是否在SD卡上 */
	public boolean mIsonsd;

	private DBHelper() {
	}

	public static synchronized DBHelper getInstance() {
		if (mInstance == null) {
			mInstance = new DBHelper();
			mInstance.getDatabase();
		}
		return mInstance;
	}

	/**
	 * 返回打开的数据库; 打不开时返回null(调用方可删除库文件后再取一次).
	 */
	public synchronized SQLiteDatabase getDatabase() {
		// A closed handle is dropped and reopened rather than returned.
		if (mDatabase != null && mDatabase.isOpen()) {
			return mDatabase;
		}
		mDatabase = null;
		// Depends on BaseApplication.mContext being set; until then null is returned and nothing
		// is cached, so a later call retries.
		Context context = BaseApplication.mContext;
		if (context == null) {
			return null;
		}
		File sdDir = getSDDirectory();
		if (sdDir != null) {
			mDatabase = open(context, sdDir);
			// A failure on external storage falls through to the internal directory below.
			mIsonsd = mDatabase != null;
		}
		if (mDatabase == null) {
			mIsonsd = false;
			mDatabase = open(context, context.getFilesDir());
		}
		return mDatabase;
	}

	public String getmDbname() {
		return mDbname;
	}

	public String getmDbPathName() {
		// The directory is known only after a successful open, so this triggers one; it is still
		// null if opening failed.
		if (mDbPathName == null) {
			getDatabase();
		}
		return mDbPathName;
	}

	/** SD卡已挂载且配置了dbpath时返回SD卡上的数据库目录 */
	private File getSDDirectory() {
		String dbpath = BaseConfig.getInstance().getConfig().getProperty("dbpath");
		if (dbpath == null || dbpath.trim().length() == 0) {
			return null;
		}
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		File dir = new File(Environment.getExternalStorageDirectory(), dbpath.trim());
		// The directory, whether it already existed or was just created, must also be writable,
		// otherwise the database goes to internal storage.
		if ((dir.isDirectory() || dir.mkdirs()) && dir.canWrite()) {
			return dir;
		}
		return null;
	}

	private SQLiteDatabase open(Context context, File dir) {
		if (dir == null || (!dir.isDirectory() && !dir.mkdirs())) {
			return null;
		}
		File file = new File(dir, mDbname);
		SQLiteDatabase db = null;
		try {
			db = SQLiteDatabase.openOrCreateDatabase(file, null);
			// Version 0 marks a database that has never had the schema applied, so tables are
			// created only on its first open.
			if (db.getVersion() == 0) {
				createTables(context, db);
			}
			// Set only on success, so it names the directory actually in use.
			mDbPathName = dir.getAbsolutePath();
			Logger.i(TAG, "打开数据库: " + file.getAbsolutePath());
			return db;
		} catch (Exception e) {
			Logger.e(TAG, "打开数据库失败: " + file.getAbsolutePath() + " " + e.toString());
			// Closes a half-initialised handle so the file is not left open.
			if (db != null) {
				db.close();
			}
			return null;
		}
	}

	/** 逐条执行schema.sql(以分号分隔, 以--开头的行是注释) */
	private void createTables(Context context, SQLiteDatabase db) throws IOException {
		String schema = readAsset(context, SCHEMA_FILE);
		StringBuilder sb = new StringBuilder();
		// Whole comment lines are dropped before the split on ';', so a semicolon inside such a
		// line cannot split a statement; comments that follow SQL on the same line are kept.
		for (String line : schema.split("\r?\n")) {
			if (!line.trim().startsWith("--")) {
				sb.append(line).append('\n');
			}
		}
		db.beginTransaction();
		try {
			// The split on ';' ignores quoting, so schema statements must not contain semicolons
			// inside string literals.
			for (String statement : sb.toString().split(";")) {
				String sql = statement.trim();
				if (sql.length() > 0) {
					db.execSQL(sql);
				}
			}
			// The version is set inside the transaction, so a failing statement leaves version 0
			// and the next open retries the whole schema.
			db.setVersion(SCHEMA_VERSION);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	private static String readAsset(Context context, String name) throws IOException {
		InputStream in = context.getAssets().open(name);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
