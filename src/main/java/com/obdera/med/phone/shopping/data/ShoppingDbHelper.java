/*
 * SQLite helper for the shopping catalog database. It has three tables linked by plain integer
 * columns: major, subject (by major_id) and course (by subject_id). Query methods return open
 * Cursors that the caller must close. The write methods replace matching rows and close the
 * database after each call. A version change drops all three tables and recreates them empty.
 */
package com.obdera.med.phone.shopping.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

class ShoppingDbHelper extends SQLiteOpenHelper {

	/**
	 * Raising this value triggers onUpgrade, which discards all stored rows.
	 */
	private static final int VERSION = 2;

	public static final String DB_NAME = "shopping.db";

	/**
	 * Passed as the nullColumnHack argument of every insert.
	 */
	private static final String BUSS = "shopping";

	public static final String TABLE_NAME_MAJOR = "major";

	public static final String TABLE_NAME_SUBJECT = "subject";

	public static final String TABLE_NAME_COURSE = "course";

	private static final String SQL_CREATE_TABLE_MAJOR;

	private static final String SQL_CREATE_TABLE_SUBJECT;

	private static final String SQL_CREATE_TABLE_COURSE;

	public ShoppingDbHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	/***
	 * MAJOR table major_id INTEGER, major_name TEXT
	 */
	static {
		// _id is the SQLite row ID. major_id, subject_id and course_id carry no unique constraint,
		// so duplicate pairs are avoided only by the delete-before-insert in the write methods.
		SQL_CREATE_TABLE_MAJOR = String
				.format("create table %s(_id INTEGER PRIMARY KEY,major_id INTEGER,major_name TEXT)",
						TABLE_NAME_MAJOR);
		SQL_CREATE_TABLE_SUBJECT = String
				.format("create table %s (_id INTEGER PRIMARY KEY,major_id INTEGER,subject_id INTEGER,subject_name TEXT)",
						TABLE_NAME_SUBJECT);
		SQL_CREATE_TABLE_COURSE = String
				.format("create table %s (_id INTEGER PRIMARY KEY,subject_id INTEGER,course_id TEXT,course_name TEXT,price FLOAT)",
						TABLE_NAME_COURSE);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_TABLE_MAJOR);
		db.execSQL(SQL_CREATE_TABLE_SUBJECT);
		db.execSQL(SQL_CREATE_TABLE_COURSE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drops the tables without migrating, so all catalog data must be parsed in again.
		db.execSQL("DROP TABLE IF EXISTS major");
		db.execSQL("DROP TABLE IF EXISTS subject");
		db.execSQL("DROP TABLE IF EXISTS course");
		onCreate(db);
	}

	/**
	 * Returns every major row with all columns.
	 */
	public Cursor queryAllMajors() {
		Cursor c = getReadableDatabase().query(TABLE_NAME_MAJOR, null, null,
				null, null, null, null);
		return c;
	}

	public Cursor querySubjects(int majorId) {
		Cursor c = getReadableDatabase().query(TABLE_NAME_SUBJECT, null,
				"major_id=?", new String[] { String.valueOf(majorId) }, null,
				null, null, null);
		return c;
	}

	public Cursor queryCourses(int subjectId) {
		Cursor c = getReadableDatabase().query(TABLE_NAME_COURSE, null,
				"subject_id=?", new String[] { String.valueOf(subjectId) },
				null, null, null, null);
		return c;
	}

	public Cursor queryCourse(String courseId) {
		Cursor c = getReadableDatabase().query(TABLE_NAME_COURSE, null,
				"course_id=?", new String[] { String.valueOf(courseId) }, null,
				null, null, null);
		return c;
	}

	public Cursor querySubject(int subjectId) {
		Cursor c = getReadableDatabase().query(TABLE_NAME_SUBJECT, null,
				"subject_id=?", new String[] { String.valueOf(subjectId) },
				null, null, null, null);
		return c;
	}

	public void clearTable(String tableName) {
		// Only the three table-name constants pass this check, so the name formatted into the SQL
		// is always one of them.
		if (TextUtils.isEmpty(tableName)
				|| (!TABLE_NAME_MAJOR.equals(tableName)
						&& !TABLE_NAME_SUBJECT.equals(tableName) && !TABLE_NAME_COURSE
							.equals(tableName))) return;
		getWritableDatabase().execSQL(
				String.format("delete from %s ", tableName));
		close();
	}

	public void clearTable(String tableName, String whereClause,
			String[] whereArgs) {
		if (TextUtils.isEmpty(tableName)
				|| (!TABLE_NAME_MAJOR.equals(tableName)
						&& !TABLE_NAME_SUBJECT.equals(tableName) && !TABLE_NAME_COURSE
							.equals(tableName))) return;
		// A null whereClause deletes every row of the table.
		getWritableDatabase().delete(tableName, whereClause, whereArgs);
		close();
	}

	/**
	 * Returns major_name from the first matching row, or null when no row matches.
	 */
	public String queryMajorName(int majorId) {
		String name = null;
		Cursor c = getReadableDatabase().query(TABLE_NAME_MAJOR,
				new String[] { "major_name" }, "major_id=?",
				new String[] { String.valueOf(majorId) }, null, null, null);
		if (c != null) {
			// On an empty cursor, moveToFirst leaves it after the last row, which the next check
			// catches.
			c.moveToFirst();
			if (!c.isAfterLast()) {
				name = c.getString(c.getColumnIndex("major_name"));
			}
			c.close();
		}
		return name;
	}

	/**
	 * Upserts one course. Calls with subject -1 or an empty id or name are ignored. synchronized
	 * keeps this call's delete and insert from interleaving with another write on the same helper.
	 * Example: writing course C1 under subject 5 twice leaves one row, holding the second call's
	 * name and price.
	 */
	public synchronized void write2CourseTable(int subjectId,
			String courseName, String courseId, double price) {
		if (subjectId == -1 || TextUtils.isEmpty(courseId)
				|| TextUtils.isEmpty(courseName)) return;
		ContentValues values = new ContentValues();
		values.put("subject_id", subjectId);
		values.put("course_name", courseName);
		values.put("course_id", courseId);
		values.put("price", price);
		SQLiteDatabase db = getWritableDatabase();
		db.delete(TABLE_NAME_COURSE, "course_id=? and subject_id=?",
				new String[] { String.valueOf(courseId),
						String.valueOf(subjectId) });
		db.insert(TABLE_NAME_COURSE, BUSS, values);
		db.close();
	}

	/**
	 * Upserts one subject under a major the same way. It ignores -1 IDs or an empty name, and a
	 * repeated (major 3, subject 7) pair replaces the earlier row.
	 */
	public synchronized void write2SubjectTable(int majorId, int subjectId,
			String subjectName) {
		if (majorId == -1 || subjectId == -1 || TextUtils.isEmpty(subjectName))
			return;
		ContentValues values = new ContentValues();
		values.put("major_id", majorId);
		values.put("subject_id", subjectId);
		values.put("subject_name", subjectName);
		SQLiteDatabase db = getWritableDatabase();
		db.delete(TABLE_NAME_SUBJECT, "major_id=? and subject_id=?",
				new String[] { String.valueOf(majorId),
						String.valueOf(subjectId) });
		db.insert(TABLE_NAME_SUBJECT, BUSS, values);
		db.close();
	}

}
