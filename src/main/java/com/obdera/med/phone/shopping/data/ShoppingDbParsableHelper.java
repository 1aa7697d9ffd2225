/*
 * Adds JSON import to ShoppingDbHelper by clearing the relevant tables and then handing the string
 * to its Parser. parseMajors empties majors and subjects first. parseCourses empties the given
 * subject's courses. parseSubjceAndCourse clears nothing and relies on the write methods replacing
 * matching rows.
 */
package com.obdera.med.phone.shopping.data;

import android.content.Context;
import android.text.TextUtils;

public class ShoppingDbParsableHelper extends ShoppingDbHelper {

	private Parser parser;

	public ShoppingDbParsableHelper(Context context) {
		super(context);
		this.parser = new Parser(this);
	}

	public void parseMajors(String json) {
		if (parser == null || TextUtils.isEmpty(json)) {
			return;
		}

		clearTable(TABLE_NAME_MAJOR);
		clearTable(TABLE_NAME_SUBJECT);
		parser.parseMajor(json);
	}

	public synchronized void parseCourses(String json, int subjectId) {
		if (parser == null || TextUtils.isEmpty(json)) {
			return;
		}

		// Only the given subject's courses are cleared. Parsed courses are stored under each
		// entry's own eduSubjectID, which may differ.
		clearTable(TABLE_NAME_COURSE, "subject_id=?",
				new String[] { String.valueOf(subjectId) });
		parser.parseCourse(json);
	}

	public void parseSubjceAndCourse(String json, int majorId) {
		if (parser == null || TextUtils.isEmpty(json)) {
			return;
		}
		parser.parseSubjectAndCourse(json);
	}

}
