/*
 * Saves a class's name and sequence string in class_sequence by updating the row whose id matches
 * and inserting a new one when none did.
 */
package com.obdera.med.phone.course.service;

import android.content.ContentValues;

import com.obdera.frame.db.DatabaseUtil;

public class ClassSequenceService {

	public static void updateClassSequence(String classid, String classname,String sequence) {
			try {
				String table = "class_sequence";
				String whereClause = " id = ? ";
				String[] whereArgs = { classid };
				ContentValues values = new ContentValues();
				values.put("id", classid);
				values.put("classname", classname);
				values.put("sequence", sequence);
				int i = DatabaseUtil.getInstance().update(table, values, whereClause, whereArgs);
				if (i <= 0) {
					DatabaseUtil.getInstance().insert(table, null, values);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
}
