/*
 * Maps the "result" array of a reply to Course objects. Each one is tagged with the current user
 * id from PageExtra and saved through CourseService before the list is returned. A missing key, a
 * non-array value or an unparsable string all lead to an empty list.
 */
package com.obdera.med.phone.faq.parser;

import android.content.Context;

import com.obdera.med.phone.app.entity.PageExtra;
import com.obdera.med.phone.faq.entity.Course;
import com.obdera.med.phone.faq.service.CourseService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseParser extends BaseParser<List<Course>> {
	@SuppressWarnings("unused")
	private Context context;

	public CourseParser(Context context) {
		this.context = context;
	}

	@Override
	public List<Course> parserJSON(String result) {
		List<Course> lists = new ArrayList<Course>();
		JSONObject jsonobject;
		try {
			jsonobject = new JSONObject(result);
			if (jsonobject.has("result")) {
				JSONArray jsonArray = jsonobject.optJSONArray("result");
				if (jsonArray != null) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject obj = jsonArray.optJSONObject(i);
						if (obj != null) {
							Course course = new Course();
							course.setId(obj.optInt("boardID"));
							course.setName(obj.optString("boardName"));
							// The uid is set after the add. It still reaches the returned list,
							// which holds the same instance, and it is set before insertCourse
							// receives the course.
							lists.add(course);
							//向数据库表添加uid
							course.setUid(PageExtra.getUid());
							// 入库
							CourseService.insertCourse(course);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return lists;
	}

}
