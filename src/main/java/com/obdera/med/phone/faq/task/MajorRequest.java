/*
 * Downloads the course catalogue and turns its JSON into Major objects, each with its Topic list,
 * which BaseRequest then delivers to the success listener. The URL is assembled in the constructor
 * from two configuration properties and the caller's form data. parseNetworkResponse decodes the
 * body and calls parserAllCourseList, and it maps any exception, or the absence of a response, to
 * a VolleyError.
 */
package com.obdera.med.phone.faq.task;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.frame.db.DatabaseUtil;
import com.obdera.frame.extra.BaseConfig;
import com.obdera.frame.log.Logger;
import com.obdera.frame.utils.StringUtil;
import com.obdera.med.phone.app.entity.Major;
import com.obdera.med.phone.app.entity.Topic;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <strong>请求课程列表Request</strong><br>
 */
public class MajorRequest extends BaseRequest<List<Major>> {

	public MajorRequest(Map<String, String> formDataMap,Response.ErrorListener errListener, Response.Listener<List<Major>> successlistener) {
		// The "courseapi" base and the "COURSE_MAJOR_INTERFACE" path are concatenated, and
		// StringUtil.getRequestUrl combines the result with formDataMap into the GET url.
		super(Method.GET, StringUtil.getRequestUrl(BaseConfig.getInstance().getConfig().getProperty("courseapi")
				+ BaseConfig.getInstance().getConfig().getProperty("COURSE_MAJOR_INTERFACE"), formDataMap),
				errListener, successlistener);
	}

	@Override
	protected Response<List<Major>> parseNetworkResponse(NetworkResponse response) {
		try {
			// 解析数据
			List<Major> lists = null;
			if (response != null) {
				// This decoding uses the platform default charset, not the charset from the
				// headers.
				String result = new String(response.data);
				lists = parserAllCourseList(result);
			}

			// 查看获取的数据是否为空 一般不为空
			if (lists == null)
				return Response.error(new VolleyError());
			else
				return Response.success(lists, HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			// Every exception ends up here, including a NullPointerException raised while parsing,
			// and becomes a VolleyError that wraps it.
			Logger.i("MajorRequest", e.getMessage());
			return Response.error(new VolleyError(e));
		}
	}

	/**
	 * 解析网络数据
	 */
	public List<Major> parserAllCourseList(String result) {
		// The transaction begun here is always marked successful and ended in the finally block,
		// so every begin is matched by an end.
		DatabaseUtil.getInstance().beginTransaction();
		ArrayList<Major> lists = new ArrayList<Major>();
		try {
			JSONObject obj = new JSONObject(result);
			// Without "coursesMsg", or on malformed JSON that is caught below, an empty or partly
			// filled list is returned, and parseNetworkResponse treats it as a success.
			if (obj.has("coursesMsg")) {
				JSONArray jsonArray = obj.optJSONArray("coursesMsg");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject objCourses = jsonArray.optJSONObject(i);
					if (objCourses != null) {
						Major course = new Major();
						ArrayList<Topic> subCourses = new ArrayList<Topic>();
						course.setId(objCourses.optString("courseEduID"));
						course.setName(objCourses.optString("courseEduName"));
						// The sequence is the array index, with skipped null entries counted; for
						// example, the second element gets 1 even if the first was null.
						course.setSeqence(i);
						// If "subjectList" is missing, array is null and length() throws a
						// NullPointerException; it is not a JSONException, so it escapes to
						// parseNetworkResponse after the finally block has run.
						JSONArray array = objCourses.optJSONArray("subjectList");
						for (int j = 0; j < array.length(); j++) {
							// objCourses is reused for each subject element, which is harmless
							// because the course fields have already been read.
							objCourses = array.optJSONObject(j);
							Topic subCourse = new Topic();
							subCourse.setTid(objCourses.optString("eduSubjectID"));
							subCourse.setTname(objCourses.optString("eduSubjectName"));
							subCourse.setCourseName(objCourses.optString("mobileTitle"));
							subCourse.setCourseID(objCourses.optString("courseID"));
							subCourse.setBoardID(objCourses.optString("boardID"));
							subCourse.setSeqence(j);
							subCourses.add(subCourse);
						}
						course.setTopics(subCourses);
						lists.add(course);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.getInstance().setTransactionSuccessful();
			DatabaseUtil.getInstance().endTransaction();
		}
		return lists;
	}

}
