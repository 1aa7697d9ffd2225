/*
 * Turns JSON response strings into rows of the major, subject and course tables through the
 * ShoppingDbHelper it was built with. parseMajor turns each coursesMsg entry into a major row plus
 * subject rows. parseCourse turns courseList entries into course rows. parseSubjectAndCourse
 * writes one subject row and one course row per courseList entry. A JSON error is printed and ends
 * that parse, and rows already written stay in place.
 */
package com.obdera.med.phone.shopping.data;

import android.content.ContentValues;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Parser {
	private ShoppingDbHelper dbHelper;

	Parser(ShoppingDbHelper dbHelper) {
		this.dbHelper = dbHelper;
	}

	void parseMajor(String json) {
		if (TextUtils.isEmpty(json)) return;
		try {
			JSONObject jo = new JSONObject(json);
			// A missing code reads as 0, so entries are processed only when code is 1 and
			// coursesMsg is non-empty.
			int code = jo.optInt("code", 0);
			JSONArray jsonArray = jo.optJSONArray("coursesMsg");
			if (jsonArray != null) {
				int length = jsonArray.length();
				if (code == 1 && length > 0) {
					for (int i = 0; i < length; i++) {
						JSONObject jos = (JSONObject) jsonArray.get(i);
						pMajor(jos);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void pMajor(JSONObject jo) {
		if (jo == null) return;
		try {
			int majorId = jo.optInt("courseEduID", -1);
			String majorName = jo.optString("courseEduName", "");
			// An entry lacking an ID (-1) or a name is skipped together with all its subjects.
			if (majorId == -1 || TextUtils.isEmpty(majorName)) return;

			ContentValues values = new ContentValues();
			values.put("major_id", majorId);
			values.put("major_name", majorName);

			if (dbHelper != null) {
				dbHelper.getWritableDatabase().insert(ShoppingDbHelper.TABLE_NAME_MAJOR,
						"shopping", values);
				// The database is closed after each major insert, and the next write reopens it
				// through getWritableDatabase.
				dbHelper.close();
			}

			JSONArray jsonArray = jo.optJSONArray("subjectList");
			if (jsonArray != null) {
				int length = jsonArray.length();
				if (length > 0) {
					for (int i = 0; i < length; i++) {
						JSONObject jso = (JSONObject) jsonArray.get(i);
						parseSubject(jso, majorId);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void parseSubject(JSONObject jo, int majorId) {
		if (jo != null) {
			// Missing fields default to -1 and "", which write2SubjectTable rejects.
			int subjectId = jo.optInt("eduSubjectID", -1);
			String subjectName = jo.optString("eduSubjectName", "");
			if (dbHelper != null) {
				dbHelper.write2SubjectTable(majorId, subjectId, subjectName);
			}
		}
	}

	void parseCourse(String json) {
		boolean empty = TextUtils.isEmpty(json);
		if (empty) return;
		try {
			JSONObject jo = new JSONObject(json);
			// getInt and getJSONArray throw when their field is absent. The exception lands in the
			// catch, so nothing is written.
			if (jo.getInt("code") == 1) {
				JSONArray jsonArray = jo.getJSONArray("courseList");
				if (jsonArray == null || jsonArray == null
						|| jsonArray.length() <= 0)
					return;
				// Each course is stored under its own entry's eduSubjectID.
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jso = (JSONObject) jsonArray.get(i);
					pCourse(jso);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void pCourse(JSONObject jo) {
		if (jo != null) {
			int subjectId = jo.optInt("eduSubjectID", -1);
			String courseName = jo.optString("mobileTitle", "");
			String courseId = jo.optString("courseid", "");
			// A missing price is stored as 0.
			double price = jo.optDouble("price", 0);
			if (dbHelper != null) {
				dbHelper.write2CourseTable(subjectId, courseName, courseId,
						price);
			}
		}
	}

	public void parseSubjectAndCourse(String json) {
		boolean empty = TextUtils.isEmpty(json);
		if (empty) return;
		try {
			JSONObject jsonObject = new JSONObject(json);
			// Unlike parseCourse, no code value is checked before reading the list.
			JSONArray jsonArray = jsonObject.getJSONArray("courseList");
			if (jsonArray == null || jsonArray == null || jsonArray.length() <= 0)
				return;
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jo = (JSONObject) jsonArray.get(i);
				parseSubjectAndCourseList(jo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void parseSubjectAndCourseList(JSONObject jo) {
		if (jo == null) return;
		// This key is read as CourseEduID, spelled differently from pMajor's courseEduID. Each
		// write below is skipped on its own if its fields fail the helper's checks.
		int majorId = jo.optInt("CourseEduID", -1);
		String subjectName = jo.optString("SelEduSubjectName", "");
		int subjectId = jo.optInt("eduSubjectID", -1);
		String courseName = jo.optString("mobileTitle", "");
		String courseId = jo.optString("courseid", "");
		double price = jo.optDouble("price", 0);
		if (dbHelper != null) {
			dbHelper.write2SubjectTable(majorId, subjectId, subjectName);
			dbHelper.write2CourseTable(subjectId, courseName, courseId, price);
		}
	}
}
