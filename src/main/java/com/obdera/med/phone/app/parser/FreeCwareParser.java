/*
 * Turns a free-courseware reply into grouped CwareList entries and keeps a local copy of it.
 * parseObject resolves the subject id and saves the raw reply to the file cache. It stores each
 * parsed Cware in the database and collects distinct year names. It then returns the database's
 * list for that subject, falling back first to grouping the parsed items and then to re-parsing
 * the cached reply through parseCache. parseCache repeats the same parsing on a stored reply and
 * groups the result without reading the database.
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
import com.obdera.med.phone.app.service.CwareService;
import com.obdera.med.phone.app.util.FileCache;
import com.obdera.med.phone.course.entity.Cware;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 解析网络获取到的所有免费课件列表
 */
public class FreeCwareParser implements JsonParserHandler<List<CwareList>> {

	public String getDataType() {
		return RequestTypeImpl.Free_Cware.name();
	}

	/**
	 * 因需将全部Cware存于内存再排序存入ArrayList,暂不考虑内存优化
	 */
	public List<CwareList> parseObject(Context context, Arg arg, String holder) {
		// Year names act as a set here, with key and value the same string; the map is handed to
		// CwareParser.getParserCwareList together with the flat list.
		Map<String, String> yearMap = new HashMap<String, String>();
		List<Cware> cwareList = new ArrayList<Cware>();// 装全部课件
		// PageExtra's subject id is the default, and a non-empty courseID in the reply replaces
		// it; the resolved id keys both the cache file and the database rows.
		String subjectid = PageExtra.getSubjectid();
		try {
			if (!TextUtils.isEmpty(holder)) {
				JSONObject all = new JSONObject(holder);
				//现在解析的课件都是属于那个课程的「courseID」;
				if(all.has("courseID")){
					subjectid= all.optString("courseID");
				}
				
				if(TextUtils.isEmpty(subjectid)){
					subjectid = PageExtra.getSubjectid();
				}
				// getString throws when code is missing, and the outer catch then leaves both
				// collections empty, so the method falls through to the stored data.
				if ("1".equals(all.getString("code"))) {// 获取免费课件请求成功
					// The raw reply is cached under subject id plus PageExtra.isBuy() before any
					// entry is parsed, so parseCache can re-read it later even if an entry below
					// fails.
					FileCache.writeCache(subjectid + PageExtra.isBuy(), holder);
					JSONArray jsonArray = all.getJSONArray("cwList");
					int len = jsonArray.length();
					if (len > 0) {// 忽略无数据的本地化储存
						// Each required field is read with getString, so an entry lacking one
						// throws; entries before it stay in cwareList and the database, and the
						// rest are skipped.
						for (int i = 0; i < len; i++) {
							Cware cware = new Cware();
							JSONObject json = jsonArray.getJSONObject(i);
							String cwid = json.getString("cwID");
							cware.setYearName(json.getString("cYearName"));
							cware.setCwID(cwid);
							cware.setClassName(json.getString("cwareClassName"));
							cware.setCwareClassID(json.getString("cwareClassID"));
							cware.setCwareID(json.getString("cwareID"));
							if (json.has("boardID")) {// 展示主题
								cware.setBoardid(json.getString("boardID"));
							}
							String cwareName = json.optString("cwareName", "");
							try {
								// Decodes HTML entities and tags in the name, e.g. "A&amp;B"
								// becomes "A&B"; if decoding throws, the raw name is kept.
								cwareName = Html.fromHtml(cwareName).toString().trim();
							} catch (Exception e) {
								e.printStackTrace();
							}
							cware.setCwareName(cwareName);
							cware.setCwareImg(json.getString("cwareImg"));
							cware.setCwareUrl(json.getString("cwareUrl"));
							cware.setCwTitle(json.getString("cwareMobileTitle"));
							cware.setMoblieOpen(json.getString("mobileCourseOpen"));
							String teacherName = json.optString("teacherName", "");
							if (TextUtils.isEmpty(teacherName)) {
								teacherName = "网校名师";
							}
							cware.setTeacherName(teacherName);
							String yearName = cware.getYearName();
							// Skips empty year names and the literal text "null"; the containsKey
							// check keeps one key per year.
							if (!TextUtils.isEmpty(yearName) && !"null".equals(yearName) && !yearMap.containsKey(yearName)) {
								yearMap.put(yearName, yearName);
							}
							cwareList.add(cware);// 填充内存ArrayList
							// Each Cware is written under the resolved subject id, and the
							// database read after the loop sees these rows.
							CwareService.insertCware(subjectid, cware);// 存入本地化数据库
							CwareService.insertCwareDetail(cware);// 存入本地化数据库
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	    //查询本地化的课件
	    List<CwareList> localFreeCware = CwareService.getFreeCwareList(subjectid);
	    //如果数据库有课件则显示本地化数据库的，否则，显示转换完的
	    if (localFreeCware != null && !localFreeCware.isEmpty()) {
	        return localFreeCware;
	    } else {
	        // Groups the items parsed from this reply; this is empty when the reply failed or had
	        // no cwList entries.
	        localFreeCware = CwareParser.getParserCwareList(yearMap, cwareList);
	        if (localFreeCware != null && !localFreeCware.isEmpty()) {
	            return localFreeCware;
	        } else {
	            // Last resort: the previously cached reply for the same key is parsed again, and
	            // with an empty holder parseCache skips parsing and groups empty inputs.
	            String cache = FileCache.readCache(subjectid + PageExtra.isBuy());
	            localFreeCware = parseCache(context, arg, cache);
	        }
	    }
	    
		return localFreeCware;
	}
	
	// 当服务器返回的无数据或解析异常时，读取本地化
	public static List<CwareList> parseCache(Context context, Arg arg, String holder) {
		Map<String, String> yearMap = new HashMap<String, String>();
		List<Cware> cwareList = new ArrayList<Cware>();// 装全部课件
		String subjectid = PageExtra.getSubjectid();
		try {
			if (!TextUtils.isEmpty(holder)) {
				JSONObject all = new JSONObject(holder);
				//现在解析的课件都是属于那个课程的「courseID」;
				if(all.has("courseID")){
					subjectid= all.optString("courseID");
				}
				
				if(TextUtils.isEmpty(subjectid)){
					subjectid = PageExtra.getSubjectid();
				}
				if ("1".equals(all.getString("code"))) {// 获取免费课件请求成功
				    // When courseID matches the current subject, the same text is written back
				    // under the key it was read from.
				    FileCache.writeCache(subjectid + PageExtra.isBuy(), holder);
					JSONArray jsonArray = all.getJSONArray("cwList");
					int len = jsonArray.length();
					if (len > 0) {// 忽略无数据的本地化储存
						for (int i = 0; i < len; i++) {
							Cware cware = new Cware();
							JSONObject json = jsonArray.getJSONObject(i);
							String cwid = json.getString("cwID");
							cware.setYearName(json.getString("cYearName"));
							cware.setCwID(cwid);
							cware.setClassName(json.getString("cwareClassName"));
							cware.setCwareClassID(json.getString("cwareClassID"));
							cware.setCwareID(json.getString("cwareID"));
							if (json.has("boardID")) {// 展示主题
								cware.setBoardid(json.getString("boardID"));
							}
							String cwareName = json.optString("cwareName", "");
							try {
								cwareName = Html.fromHtml(cwareName).toString().trim();
							} catch (Exception e) {
								e.printStackTrace();
							}
							cware.setCwareName(cwareName);
							cware.setCwareImg(json.getString("cwareImg"));
							cware.setCwareUrl(json.getString("cwareUrl"));
							cware.setCwTitle(json.getString("cwareMobileTitle"));
							cware.setMoblieOpen(json.getString("mobileCourseOpen"));
							String teacherName = json.optString("teacherName", "");
							if (TextUtils.isEmpty(teacherName)) {
								teacherName = "网校名师";
							}
							cware.setTeacherName(teacherName);
							String yearName = cware.getYearName();
							if (!TextUtils.isEmpty(yearName) && !"null".equals(yearName) && !yearMap.containsKey(yearName)) {
								yearMap.put(yearName, yearName);
							}
							cwareList.add(cware);// 填充内存ArrayList
							CwareService.insertCware(subjectid, cware);// 存入本地化数据库
							CwareService.insertCwareDetail(cware);// 存入本地化数据库
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Unlike parseObject, the database is not consulted here; an empty or unparseable holder
		// yields getParserCwareList of an empty map and list.
		return CwareParser.getParserCwareList(yearMap, cwareList);
	}

}
