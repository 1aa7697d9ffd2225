/*
 * Fetches the current user's subscribed courses, stores them in the local database, and returns a
 * map that holds the response "code" and, when present, a list of Subject under "subjects".
 * parserMyCourseList does the parsing and the database writes inside a single transaction.
 * parseNetworkResponse turns a null map into an error, and formatEndDate converts each end date
 * before it is stored.
 */
package com.obdera.med.phone.faq.task;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.frame.db.DatabaseUtil;
import com.obdera.med.phone.app.service.CourseUserCourseService;
import com.obdera.med.phone.app.service.SubjectService;
import com.obdera.med.phone.course.entity.Subject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <strong>请求我的课程数据Request</strong><br>
 */
public class MySubjectRequest extends BaseRequest<Map<String, Object>> {

	public MySubjectRequest(String url, Response.ErrorListener errListener, Response.Listener<Map<String, Object>> successlistener) {
		super(Method.GET, url, errListener, successlistener);
	}

	@Override
	protected Response<Map<String, Object>> parseNetworkResponse(NetworkResponse response) {
		try {
			// 解析数据
			Map<String, Object> myaCourseList = null;
			// When the response is null, the map stays null, so an error is returned instead of a
			// success.
			if (response != null) {
				String result = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
				myaCourseList = parserMyCourseList(result);
			}
			// 查看获取的数据是否为空 一般不为空
			if (myaCourseList == null)
				return Response.error(new VolleyError());
			else
				return Response.success(myaCourseList, HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			return Response.error(new VolleyError(e));
		}
	}

	/**
	 * 解析网络数据
	 */
	public Map<String, Object> parserMyCourseList(String result) {
		DatabaseUtil.getInstance().beginTransaction();
		JSONObject obj;
		// map stays null only if the body is not a valid JSON object, because it is created right
		// after the parse succeeds; that null becomes a VolleyError.
		Map<String, Object> map = null;
		ArrayList<Subject> lists = new ArrayList<Subject>();
		try {
			obj = new JSONObject(result);
			// optString yields an empty string when "uid" or "code" is missing, so "code" is
			// always put into the map.
			String uid = obj.optString("uid");
			String code = obj.optString("code");
			map = new HashMap<String, Object>();
			map.put("code", code);
			if (obj.has("myCourseInfo")) {
				JSONArray myCourseJson = obj.optJSONArray("myCourseInfo");
				int length = myCourseJson.length();
				// Existing user courses are deleted only when the new array has entries, so an
				// empty "myCourseInfo" keeps the stored rows.
				if (length > 0) {
					CourseUserCourseService.deleteUserCourse(uid);
				}
				for (int i = 0; i < length; i++) {
					JSONObject objCourses = myCourseJson.optJSONObject(i);
					// Null array elements are skipped and produce neither a Subject nor any
					// database rows.
					if (objCourses == null)
						continue;
					Subject course = new Subject();
					course.setSId(objCourses.optString("courseID"));
					course.setTopicid(objCourses.optString("eduSubjectID"));
					course.setEnddate(objCourses.optString("dateEnd"));
					course.setName(objCourses.optString("mobileTitle"));
					int downLoadOpen = 0;
					// Only the exact string "Y" enables download; "N", "y" or a missing field
					// gives 0.
					if ("Y".equals(objCourses.optString("downLoad")))
						downLoadOpen = 1;
					course.setDownloadOpen(downLoadOpen);
					course.setBoardid(objCourses.optString("boardID"));
					course.setDispOrder(objCourses.optString("disporder"));
					lists.add(course);
					// For each course, three writes follow: the course, the user's link to the
					// course with its formatted end date and board, and the link between topic and
					// course.
					SubjectService.insertCourse(course.getSId(), course.getName());
					CourseUserCourseService.insertUserCourse(uid, course.getSId(), course.getDownloadOpen(),
							formatEndDate(course.getEnddate()), course.getBoardid());
					SubjectService.insertUserTopicCourse(course.getTopicid(), course.getSId());
				}
				map.put("subjects", lists);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			// The transaction is marked successful and ended whatever happened in the try block, a
			// JSONException included.
			DatabaseUtil.getInstance().setTransactionSuccessful();
			DatabaseUtil.getInstance().endTransaction();
		}
		return map;
	}

	/**
	 * 转化日期格式
	 * 
	 * @param _endDate
	 *            原始日期字符串
	 * @return 转化后的日期,解析失败时返回原字符串
	 */
	public static String formatEndDate(String _endDate) {
		try {
			// The input is expected in the Locale.US pattern "EEE MMM dd HH:mm:ss z yyyy", and the
			// zone in it is honoured while parsing.
			Date date = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.US).parse(_endDate);
			// The output uses the device's default time zone, so the printed hour can differ from
			// the one in the input when the zones differ.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			_endDate = sdf.format(date);
		} catch (ParseException e) {

		}
		// On a ParseException the input string is returned unchanged, so the stored end date may
		// keep its original format.
		return _endDate;
	}

}
