package com.obdera.med.phone.app.parser;

import android.content.Context;
import android.text.TextUtils;

import com.obdera.frame.db.DatabaseUtil;
import com.obdera.frame.model.Arg;
import com.obdera.frame.parser.JsonParserHandler;
import com.obdera.med.phone.app.entity.PageExtra;
import com.obdera.med.phone.app.model.RequestTypeImpl;
import com.obdera.med.phone.app.service.CourseUserCourseService;
import com.obdera.med.phone.app.service.SubjectService;
import com.obdera.med.phone.app.util.FileCache;
import com.obdera.med.phone.course.entity.Subject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取我的课程的parser
 * 
 */

public class CourseParser implements JsonParserHandler<List<Subject>> {
	// 请求返回的错误码
	public static String REQUEST_CODE = "";

	@Override
	public String getDataType() {
		return RequestTypeImpl.Subject.name();
	}

	/**
	 * The raw response is cached only when code is "1", so a failed request never replaces the
	 * last good copy, and only for the user now logged in: FileCache files it under the current
	 * uid, and a late reply for an earlier login must not land in the next user's cache. Parsing
	 * runs either way.
	 */
	@Override
	public List<Subject> parseObject(Context context, Arg parsingData,
			String raw) {
		if (!TextUtils.isEmpty(raw)) {
			try {
				JSONObject obj = new JSONObject(raw);
				String code = obj.optString("code");
				if ("1".equals(code) && obj.optString("uid").equals(PageExtra.getUid())) {
					FileCache.writeCache("", raw);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return parse(context, parsingData, raw);
	}

	/**
	 * Also called by CourseQuery with the cached response. It returns null unless code is "1" and
	 * myCourseInfo is present. REQUEST_CODE is reset here and holds only a non-"1" code; a late
	 * reply for an earlier login (another uid) leaves it as it is.
	 */
	public static List<Subject> parse(Context context, Arg parsingData,
			String raw) {
		List<Subject> resultData = null;
		String requestCode = "";
		String replyUid = "";
		// All exceptions are caught inside, so the transaction is always marked successful and
		// ended. Rows written before a failure are kept.
		DatabaseUtil.getInstance().beginTransaction();
		if (!TextUtils.isEmpty(raw)) {
			try {
				JSONObject obj = new JSONObject(raw);
				String uid = obj.optString("uid");
				replyUid = uid;
				String code = obj.optString("code");
				if ("1".equals(code)) {
					if (obj.has("myCourseInfo")) {
						resultData = new ArrayList<Subject>();
						JSONArray subArray = obj.optJSONArray("myCourseInfo");
						int length = subArray.length();
						// The user's old course rows are removed before the new ones go in, so the
						// table mirrors this response. An empty array leaves the user with no
						// courses.
						CourseUserCourseService.deleteUserCourse(uid);
						for (int i = 0; i < length; i++) {
							JSONObject item = subArray.optJSONObject(i);
							if (item != null) {
								Subject courseIf = new Subject();
								String sID = item.optString("courseID").trim();
								courseIf.setSId(sID);
								String topicID = item.optString("eduSubjectID")
										.trim();
								courseIf.setTopicid(topicID);
								// 到期时间
								String endDate = item.optString("dateEnd");
								courseIf.setEnddate(endDate);
								// 课程名称
								String name = item.optString("mobileTitle");
								// optString turns a JSON null into the text "null", so that case
								// also falls back to title.
								if (TextUtils.isEmpty(name)
										|| "null".equals(name)) {
									name = item.optString("title");
								}
								courseIf.setName(name);
								// 是否支持下载
								String downLoad = item.optString("downLoad");
								int downloadOpen = 0;
								if ("Y".equals(downLoad)) {
									downloadOpen = 1;
								}
								courseIf.setDownloadOpen(downloadOpen);

								String boardid = item.optString("boardID");
								courseIf.setBoardid(boardid);
								String disporder = item.optString("disporder");
								courseIf.setDispOrder(disporder);

								resultData.add(courseIf);
								// 添加到课程表
								SubjectService.insertCourse(courseIf.getSId(),
										courseIf.getName());
								// 添加到用户的课程表
								CourseUserCourseService.insertUserCourse(uid,
										courseIf.getSId(),
										courseIf.getDownloadOpen(),
										formatEndDate(courseIf.getEnddate()),
										courseIf.getBoardid());
								// 记录科目与课程的对应关系
								SubjectService.insertUserTopicCourse(
										courseIf.getTopicid(), courseIf.getSId());
							}
						}
					}
				} else {
					requestCode = code;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		DatabaseUtil.getInstance().setTransactionSuccessful();
		DatabaseUtil.getInstance().endTransaction();
		if (TextUtils.isEmpty(replyUid) || replyUid.equals(PageExtra.getUid())) {
			REQUEST_CODE = requestCode;
		}
		return resultData;
	}

	/**
	 * Converts text in Date.toString form ("EEE MMM dd HH:mm:ss z yyyy", US names) to "yyyy-MM-dd
	 * HH:mm:ss" in the device's default time zone. Text that does not parse is returned unchanged.
	 */
	public static String formatEndDate(String _endDate) {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(
					"EEE MMM dd HH:mm:ss z yyyy", Locale.US);
			Date d = sdf.parse(_endDate);
			sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			_endDate = sdf.format(d);
		} catch (ParseException e) {
		}
		return _endDate;
	}
}
