/*
 * Turns server replies for the course shop into maps and lists: JSON replies for introduction
 * images, course prompts and course lists, and XML streams, read with a pull parser, for a user's
 * subjects with their coursewares and for order totals. Every method is static and keeps no state
 * between calls. Parse errors are printed or logged instead of thrown, so callers get whatever was
 * read before the error, or an empty or null result. The map parsers keep the reply code as a
 * string, and callers must check it themselves.
 */
package com.obdera.med.phone.shopping.parse;

import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.obdera.med.phone.course.entity.Cware;
import com.obdera.med.phone.course.entity.Subject;
import com.obdera.med.phone.shopping.bean.CourseCell;
import com.obdera.med.phone.shopping.bean.SubjectCell;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * 课程选课-商品列表中xml解析器
 */
public class ShoppingParser {
	/**
	 * Log tag used when the course list parsers drop a JSON error.
	 */
	private static final String TAG = ShoppingParser.class.getSimpleName();

	/**
	 * 转化图
	 */
	public static Map<String, Object> parseIntroduce(String result) {
		// Always returns code, msg and urls; after a parse failure code and msg are null, and urls
		// is empty or holds the URLs read before the failure.
		Map<String, Object> map = new HashMap<String, Object>();
		String code = null;
		String msg = null;
		List<String> urls = new ArrayList<String>();
		try {
			JSONObject jsonObj = new JSONObject(result);
			code = jsonObj.getString("code");
			// Only code "1" reads the classURL array, taking each element's url field in array
			// order; any other code reads msg instead, so {"code":"0","msg":"x"} gives msg "x" and
			// an empty urls list.
			if (code != null && code.equals("1")) {
				JSONArray urlList = jsonObj.getJSONArray("classURL");
				for (int i = 0; i < urlList.length(); i++) {
					String url = ((JSONObject) urlList.get(i)).getString("url");
					urls.add(url);
				}
			} else {
				msg = jsonObj.getString("msg");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		map.put("code", code);
		map.put("msg", msg);
		map.put("urls", urls);
		return map;
	}

	/**
	 * 我的专业
	 */

	public static Map<String, Object> parseMySubject(InputStream result) {
		// Stays null if setInput fails, because the map is created only on the START_DOCUMENT
		// event; callers must handle a null result.
		Map<String, Object> map = null;
		Subject subject = null;
		Cware cware = null;
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(result, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					map = new HashMap<String, Object>();
					break;
				case XmlPullParser.START_TAG:
					// nextText leaves the parser on the closing code tag, and the next() at the
					// end of the loop steps past it.
					if (parser.getName().equalsIgnoreCase("code")) {
						String code = parser.nextText();
						map.put("code", code);
					} else if (parser.getName().equalsIgnoreCase("course")) {
						// subjects and cwaress are parallel lists: entry i of cwaress holds the
						// coursewares of entry i of subjects, and an empty list is added for a
						// course with none.
						ArrayList<Subject> subjects = new ArrayList<Subject>();
						ArrayList<List<Cware>> cwaress = new ArrayList<List<Cware>>();
						eventType = parser.getEventType();
						// Consumes everything from the first course tag up to a tag named ret, so
						// all course elements must come before ret; TEXT is tested first because
						// getName returns null for text events. If the stream ends before ret,
						// getName returns null, the exception is caught, and the map comes back
						// without subjects or cwares.
						while (XmlPullParser.TEXT == eventType || !parser.getName().equalsIgnoreCase("ret")) {
							switch (eventType) {
							case XmlPullParser.START_TAG:
								if (parser.getName().equalsIgnoreCase("course")) {
									// The id, name and boardid tags below fill this Subject only
									// until the first courseware tag; after that the nested loop
									// reads them into the current Cware.
									subject = new Subject();
								} else if (parser.getName().equalsIgnoreCase("id")) {
									subject.setSId(parser.nextText());
								} else if (parser.getName().equalsIgnoreCase("subjectID")) {
									subject.setTopicid(parser.nextText());
								} else if (parser.getName().equalsIgnoreCase("enddate")) {
									subject.setEnddate(parser.nextText());
								} else if (parser.getName().equalsIgnoreCase("name")) {
									subject.setName(parser.nextText());
								} else if (parser.getName().equalsIgnoreCase("candownload")) {
									// A candownload value that is not an integer throws, which
									// ends the whole parse before subjects and cwares are put in
									// the map.
									subject.setDownloadOpen(Integer.parseInt(parser.nextText()));
								} else if (parser.getName().equalsIgnoreCase("enddate")) {
									subject.setEnddate(parser.nextText());
								} else if (parser.getName().equalsIgnoreCase("boardid")) {
									subject.setBoardid((parser.nextText()));
								} else if (parser.getName().equalsIgnoreCase("courseware")) {
									// Every courseware of one course goes into this single list,
									// because the nested loop runs until the course end tag;
									// subject fields must therefore come before the first
									// courseware.
									List<Cware> cwares = new ArrayList<Cware>();
									eventType = parser.getEventType();
									while (XmlPullParser.TEXT == eventType || !parser.getName().equalsIgnoreCase("course")) {
										switch (eventType) {
										case XmlPullParser.START_TAG:
											if (parser.getName().equalsIgnoreCase("courseware")) {
												cware = new Cware();
											} else if (parser.getName().equalsIgnoreCase("id")) {
												cware.setCwID(parser.nextText());
											} else if (parser.getName().equalsIgnoreCase("cwareid")) {
												cware.setCwareID(parser.nextText());
											} else if (parser.getName().equalsIgnoreCase("boardid")) {
												cware.setBoardid(parser.nextText());
											} else if (parser.getName().equalsIgnoreCase("name")) {
												cware.setCwareName(parser.nextText());
											} else if (parser.getName().equalsIgnoreCase("mobileopen")) {
												cware.setMoblieOpen(parser.nextText());
											} else if (parser.getName().equalsIgnoreCase("pathurl")) {
												cware.setCwareUrl(parser.nextText());
											} else if (parser.getName().equalsIgnoreCase("cwareClassName")) {
												cware.setClassName(parser.nextText());
											} else if (parser.getName().equalsIgnoreCase("cYearName")) {
												cware.setYearName(parser.nextText());
											} else if (parser.getName().equalsIgnoreCase("cTeacherName")) {
												// An empty teacher name is replaced by the fixed
												// default name.
												String teachername = parser.nextText();
												if (!TextUtils.isEmpty(teachername))
													cware.setTeacherName(teachername);
												else
													cware.setTeacherName("网校名师");
											} else if (parser.getName().equalsIgnoreCase("cwareImg")) {
												cware.setCwareImg(parser.nextText());
											}
											break;
										case XmlPullParser.END_TAG:
											if (parser.getName().equalsIgnoreCase("courseware")) {
												// Each Cware is appended on its closing tag, in
												// document order.
												cwares.add(cware);
											}
											break;
										default:
										}
										eventType = parser.next();
									}
									// The nested loop stopped on the course end tag, so the
									// subject is added here; the next() after the outer switch
									// then moves past that tag, so the END_TAG case below does not
									// add the subject a second time.
									if (XmlPullParser.END_TAG == eventType && parser.getName().equalsIgnoreCase("course")) {
										subjects.add(subject);
									}
									cwaress.add(cwares);
								}
								break;
							case XmlPullParser.END_TAG:
								// Reached only for a course with no courseware, whose end tag the
								// nested loop never consumed; the empty list keeps both lists the
								// same length, so two subjects with one courseware list get a
								// second, empty list.
								if (parser.getName().equalsIgnoreCase("course")) {
									subjects.add(subject);
									if (cwaress.size() != subjects.size()) {
										cwaress.add(new ArrayList<Cware>());
									}
								}
								break;
							default:
							}
							eventType = parser.next();
						}
						map.put("cwares", cwaress);
						map.put("subjects", subjects);
					}
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * 立即下单
	 */
	public static Map<String, Object> parseOrder(InputStream inStream) {
		// Null if the input cannot be set; otherwise the map holds only the keys whose tags
		// appeared, all as raw strings.
		Map<String, Object> map = null;
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(inStream, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					map = new HashMap<String, Object>();
					break;
				case XmlPullParser.START_TAG:
					if (parser.getName().equalsIgnoreCase("code")) {
						String code = parser.nextText();
						map.put("code", code);
					} else if (parser.getName().equalsIgnoreCase("cousesMoney")) {
						String sumcost = parser.nextText();
						map.put("sumcost", sumcost);
					} else if (parser.getName().equalsIgnoreCase("account")) {
						String account = parser.nextText();
						map.put("account", account);
					} else if (parser.getName().equalsIgnoreCase("cardbalance")) {
						String cardbalance = parser.nextText();
						map.put("cardbalance", cardbalance);
					} else if (parser.getName().equalsIgnoreCase("discountMoney")) {
						String discountMoney = parser.nextText();
						map.put("discountMoney", discountMoney);
					} else if (parser.getName().equalsIgnoreCase("payMoney")) {
						String payMoney = parser.nextText();
						map.put("payMoney", payMoney);
					} else if (parser.getName().equalsIgnoreCase("zk")) {
						String zk = parser.nextText();
						map.put("zk", zk);
					} else if (parser.getName().equalsIgnoreCase("agio")) {
						String agio = parser.nextText();
						map.put("agio", agio);
					} else if (parser.getName().equalsIgnoreCase("cardName")) {
						String cardName = parser.nextText();
						map.put("cardName", cardName);
					}
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * 课程提示
	 */
	public static Map<String, Object> parseCoursePrompt(String result) {
		// Always returns code, msg and content; content is read only for code "1", and every other
		// code, -1 included, reads msg. A missing msg throws and is caught, which leaves msg null.
		Map<String, Object> map = new HashMap<String, Object>();
		String code = null;
		String msg = null;
		String content = null;
		try {
			JSONObject jsonObj = new JSONObject(result);
			code = jsonObj.getString("code");
			if (code != null && code.equals("1")) {
				content = jsonObj.getString("content");
			} else if (code != null && code.equals("-1")) {
				msg = jsonObj.getString("msg");
			} else {
				msg = jsonObj.getString("msg");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		map.put("code", code);
		map.put("msg", msg);
		map.put("content", content);
		return map;
	}

	/**
	 * 商品列表中课程ids
	 */
	public static List<CourseCell> parseCourseList(String result, int flag) {
		// A null or empty result returns an empty list without parsing.
		List<CourseCell> list = new ArrayList<CourseCell>();
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject jsonObj = new JSONObject(result);
				String code = jsonObj.getString("code");
				if (code != null && code.equals("1")) {
					JSONArray jsonCourseList = jsonObj.getJSONArray("courseList");
					for (int i = 0; i < jsonCourseList.length(); i++) {
						JSONObject jobj = (JSONObject) jsonCourseList.get(i);
						CourseCell cell = new CourseCell();

						// Every field is required: a missing key, or a dispOrder, eduSubjectID or
						// price that cannot be read as an int, throws JSONException. courseid is
						// trimmed of surrounding whitespace.
						cell.setCourseId(jobj.getString("courseid").trim());
						cell.setCloseDate(jobj.getString("closeDate"));
						cell.setDispOrder(jobj.getInt("dispOrder"));
						cell.setSubjectID(jobj.getInt("eduSubjectID"));
						cell.setPrice(jobj.getInt("price"));
						cell.setTitle(jobj.getString("mobileTitle"));
						list.add(cell);
					}
				}
			} catch (JSONException e) {
				Log.e(TAG, e.toString());
				// Any JSON error drops the whole list, so callers get either every course or none.
				list = new ArrayList<CourseCell>();
			}
		}
		return list;
	}

	/**
	 * Reads the user's selected courses from selectCourse; a code other than "1" gives an empty
	 * list, and an empty string fails to parse and also gives one.
	 */
	public static List<CourseCell> parseSyncSelectCourse(String result) {
		List<CourseCell> list = new ArrayList<CourseCell>();
		if (result != null) {
			try {
				JSONObject jsonObj = new JSONObject(result);
				String code = jsonObj.getString("code");
				if (code != null && code.equals("1")) {
					JSONArray jsonCourseList = jsonObj.getJSONArray("selectCourse");
					for (int i = 0; i < jsonCourseList.length(); i++) {
						JSONObject jobj = (JSONObject) jsonCourseList.get(i);
						CourseCell cell = new CourseCell();
						cell.setCourseId(jobj.getString("courseid").trim());
						cell.setPrice(jobj.getInt("coursePrice"));
						cell.setTitle(jobj.getString("selCourseTitle"));
						cell.setSubjectName(jobj.getString("selEduSubjectName"));
						cell.setSubCourseName(jobj.getString("courseEduName"));
						list.add(cell);
					}
				}
			} catch (JSONException e) {
				// Unlike parseCourseList, courses parsed before the failing entry are kept, so the
				// list may be partial.
				Log.e(TAG, e.toString());
			}
		}
		return list;
	}

	public static List<SubjectCell> parseSubjectAndCourse(String response) {
		return null;
	}
}
