/*
 * Parses a courseware list response for the current course and user, stores every item in the
 * courseware and user-courseware tables, and groups the items by year into CwareList entries.
 * parseObject first caches a successful raw response under the course ID plus the purchase flag.
 * It then prefers the list read back from the database, falls back to the in-memory grouping, and
 * finally re-parses the cached response through parseCache. parseCache repeats the item parsing
 * and storing but does not write the cache or clear old rows. getParserCwareList does the grouping
 * for both.
 */
package com.obdera.med.phone.app.parser;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;

import com.obdera.frame.model.Arg;
import com.obdera.frame.parser.JsonParserHandler;
import com.obdera.med.phone.app.entity.CwareList;
import com.obdera.med.phone.app.entity.PageExtra;
import com.obdera.med.phone.app.model.RequestTypeImpl;
import com.obdera.med.phone.app.service.CourseUserCwareService;
import com.obdera.med.phone.app.service.CwareService;
import com.obdera.med.phone.app.util.FileCache;
import com.obdera.med.phone.course.entity.Cware;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取课件列表的parser
 * 
 */
public class CwareParser implements JsonParserHandler<List<CwareList>> {
	@Override
	public String getDataType() {
		return RequestTypeImpl.Cware.name();
	}

	@Override
	public List<CwareList> parseObject(Context context, Arg parsingData,
			String raw) {
		// sId and uid start from PageExtra and are replaced by the response's courseID and uid
		// when those are present and not empty.
		List<CwareList> cwareList = null;
		// 课程id
		String sId = PageExtra.getSubjectid();
		// 用户id
		String uid = PageExtra.getUid();
		// 年份
		Map<String, String> yearMap = new HashMap<String, String>();
		// 课件列表
		List<Cware> cwares = new ArrayList<Cware>();
		if (!TextUtils.isEmpty(raw)) {
			try {
				JSONObject obj = new JSONObject(raw);
				if (obj.has("code")) {
					String code = obj.getString("code");
					if ("1".equals(code)) {
						// The cache key uses the subject ID from PageExtra, because sId is
						// replaced only further down. The write happens even when cwList is
						// missing.
						FileCache.writeCache(sId + PageExtra.isBuy(), raw);
						if (obj.has("cwList")) {
							if (obj.has("courseID")) {
								sId = obj.getString("courseID");
							}
							if (TextUtils.isEmpty(sId)) {
								sId = PageExtra.getSubjectid();
							}
							if (obj.has("uid")) {
								uid = obj.getString("uid");
							}
							if (TextUtils.isEmpty(uid)) {
								uid = PageExtra.getUid();
							}
							// The user's rows for this course are cleared before reinsertion. A
							// cwList with fewer items therefore shrinks the stored set, and an
							// empty cwList clears it.
							CourseUserCwareService.deleteUserCware(uid, sId);
							JSONArray array = obj.optJSONArray("cwList");
							for (int i = 0; i < array.length(); i++) {
								JSONObject item = array.getJSONObject(i);
								Cware cware = new Cware();
								String cwId = item.optString("cwID", "");
								if (cwId != null) {
									cwId = cwId.trim();
								}
								String updateTime = item.optString(
										"updateTime", "");
								String mobileOpen = item.optString(
										"mobileCourseOpen", "");
								String cwareUrl = item.optString("cwareUrl", "");
								cware.setCwareUrl(cwareUrl);
								String boardid = item.optString("boardID", "");
								cware.setBoardid(boardid);
								String cwareImg = item.optString("cwareImg", "");
								cware.setCwareImg(cwareImg);
								cware.setUpdateTime(updateTime);
								// 课件名可能含有html字符，需要转换
								String cName = item.optString("cwareName", "");
								// Html.fromHtml turns entities and tags in the name into plain
								// text; if it fails, the raw name is kept.
								try {
									cName = Html.fromHtml(cName).toString()
											.trim();
								} catch (Exception e) {
									e.printStackTrace();
								}
								cware.setCwareName(cName);
								cware.setClassName(item.optString(
										"cwareClassName", ""));
								cware.setMoblieOpen(mobileOpen);
								cware.setYearName(item
										.optString("cYearName", ""));
								cware.setCwareID(item.optString("cwareID", ""));
								cware.setCwID(cwId);
								cware.setCwTitle(item.optString("cwareTitle",
										""));
								cware.setCwareClassID(item.optString(
										"cwareClassID", ""));
								// A missing or empty teacherName gets the default name.
								String teacherName = item
										.optString("teacherName", "");
								if (TextUtils.isEmpty(teacherName)) {
									teacherName = "网校名师";
								}
								cware.setTeacherName(teacherName);
								String year = cware.getYearName();
								// Each distinct year name other than empty or the literal "null"
								// becomes a key in yearMap. Items without such a year are still
								// stored in the database but never appear in a grouped list.
								if (!TextUtils.isEmpty(year)
										&& !"null".equals(year)
										&& !yearMap.containsKey(year)) {
									yearMap.put(year, year);
								}
								// The item is added to cwares before the database writes, so if an
								// insert throws, the item is still there for the in-memory
								// fallback.
								cwares.add(cware);
								// 添加到课件表
								CwareService.insertCware(sId, cware);
								CwareService.insertCwareDetail(cware);
								// 添加到用户的课件表
								CourseUserCwareService.insertUserCware(uid,
										sId, cwId, updateTime, mobileOpen);
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The database view takes priority over the parsed items, so a failed or non-"1" reply
			// still shows the stored list.
			cwareList = CwareService.getCwareList(sId, uid);
			if (cwareList == null || cwareList.isEmpty()) {
				cwareList = getParserCwareList(yearMap, cwares);
				if (cwareList == null || cwareList.isEmpty()) {
					String cacheString = FileCache.readCache(sId + PageExtra.isBuy());
					cwareList = parseCache(context, parsingData, cacheString);
				}
			}
		} else {
			// With an empty raw, yearMap and cwares are empty, so the in-memory grouping yields an
			// empty list and the cache is the only fallback after the database.
			cwareList = CwareService.getCwareList(sId, uid);
			if (cwareList == null || cwareList.isEmpty()) {
				cwareList = getParserCwareList(yearMap, cwares);
				if (cwareList == null || cwareList.isEmpty()) {
					String cacheString = FileCache.readCache(sId + PageExtra.isBuy());
					cwareList = parseCache(context, parsingData, cacheString);
				}
			}
		}
		return cwareList;
	}

	/**
	 * 重新构建课件列表
	 */
	public static List<CwareList> getParserCwareList(
			Map<String, String> yearMap, List<Cware> cwares) {
		// Never returns null; with no years or no items the list is empty.
		List<CwareList> cwareList = new ArrayList<CwareList>();
		if (yearMap != null && !yearMap.isEmpty() && cwares != null
				&& !cwares.isEmpty()) {
			// A copy-on-write copy lets items be removed while iterating. Each for-each loop walks
			// a snapshot, and because matched items are removed, later years scan fewer of them.
			CopyOnWriteArrayList<Cware> onWriteArrayList = new CopyOnWriteArrayList<Cware>(
					cwares);
			// HashMap iteration order is unspecified, so the group order does not follow the
			// response order.
			Iterator<Entry<String, String>> entry = yearMap.entrySet()
					.iterator();
			while (entry.hasNext()) {
				Map.Entry<String, String> mapentry = entry.next();
				String key = mapentry.getKey();
				CwareList cl = new CwareList();
				List<Cware> temp = new ArrayList<Cware>();
				// A five-character year name loses its last character for display, so "abcde"
				// shows as "abcd". Names of other lengths are kept as they are, and the matching
				// below still uses the full key.
				if (key.length() == 5) {
					cl.setYear(key.substring(0, key.length() - 1));
				} else {
					cl.setYear(key);
				}
				for (Cware c : onWriteArrayList) {
					if (key.equals(c.getYearName())) {
						temp.add(c);
						onWriteArrayList.remove(c);
					}
				}
				if (!temp.isEmpty()) {
					cl.setCwares(temp);
					cwareList.add(cl);
				}
			}
			return cwareList;
		}
		return cwareList;
	}

	/**
	 * 解析缓存数据
	 */
	public static List<CwareList> parseCache(Context context, Arg parsingData,
			String raw) {
		// 课件列表
		List<Cware> cwares = new ArrayList<Cware>();
		// 年份
		Map<String, String> yearMap = new HashMap<String, String>();
		// 课程id
		String sId = PageExtra.getSubjectid();
		// 用户id
		String uid = PageExtra.getUid();
		// sId and uid fall back the same way as in parseObject. Items are inserted again without
		// clearing the user's rows first. The result is the year grouping, which is empty when raw
		// is empty or unusable.
		if (!TextUtils.isEmpty(raw)) {
			try {
				JSONObject obj = new JSONObject(raw);
				if (obj.has("code")) {
					String code = obj.getString("code");
					if ("1".equals(code)) {
						if (obj.has("cwList")) {
							if (obj.has("courseID")) {
								sId = obj.getString("courseID");
							}
							if (TextUtils.isEmpty(sId)) {
								sId = PageExtra.getSubjectid();
							}
							if (obj.has("uid")) {
								uid = obj.getString("uid");
							}
							if (TextUtils.isEmpty(uid)) {
								uid = PageExtra.getUid();
							}
							JSONArray array = obj.optJSONArray("cwList");
							for (int i = 0; i < array.length(); i++) {
								JSONObject item = array.getJSONObject(i);
								Cware cware = new Cware();
								String cwId = item.optString("cwID", "");
								if (cwId != null) {
									cwId = cwId.trim();
								}
								String updateTime = item.optString(
										"updateTime", "");
								String mobileOpen = item.optString(
										"mobileCourseOpen", "");
								String cName = item.optString("cwareName", "");
								try {
									cName = Html.fromHtml(cName).toString()
											.trim();
								} catch (Exception e) {
									e.printStackTrace();
								}
								cware.setCwareName(cName);
								// 课件链接
								String cwareUrl = item.optString("cwareUrl", "");
								cware.setCwareUrl(cwareUrl);
								// 版块ID
								String boardid = item.optString("boardID", "");
								cware.setBoardid(boardid);
								// 课件logo
								String cwareImg = item.optString("cwareImg", "");
								cware.setCwareImg(cwareImg);
								cware.setUpdateTime(updateTime);
								// 课件类别
								cware.setClassName(item.optString(
										"cwareClassName", ""));
								cware.setMoblieOpen(mobileOpen);
								cware.setYearName(item
										.optString("cYearName", ""));
								String year = cware.getYearName();
								if (!TextUtils.isEmpty(year)
										&& !"null".equals(year)
										&& !yearMap.containsKey(year)) {
									yearMap.put(year, year);
								}
								cware.setCwareID(item.optString("cwareID", ""));
								cware.setCwID(cwId);
								// 课件标题
								cware.setCwTitle(item.optString("cwareTitle",
										""));
								cware.setCwareClassID(item.optString(
										"cwareClassID", ""));
								String teacherName = item
										.optString("teacherName", "");
								if (TextUtils.isEmpty(teacherName)) {
									teacherName = "网校名师";
								}
								cware.setTeacherName(teacherName);
								cwares.add(cware);
								// 添加到课件表
								CwareService.insertCware(sId, cware);
								CwareService.insertCwareDetail(cware);
								// 添加到用户的课件表
								CourseUserCwareService.insertUserCware(uid,
										sId, cwId, updateTime, mobileOpen);
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return getParserCwareList(yearMap, cwares);
	}
}
