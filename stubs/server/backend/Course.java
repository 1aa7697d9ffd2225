package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.MonthDay;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;

/**
 * Replaces the course servers behind the app's course tab (and the sync of listening history):
 * the catalogue of majors and topics, "my courses", the free and the bought courseware lists, the
 * courseware class order, a courseware's video list (XML), the course and user study reports, the
 * listening-history upload and download, the study-behaviour upload and the banner adverts.
 * Every answer is computed from the seed data in stubs/data/course (see {@link CourseData}) and the
 * request's parameters. Signatures (pkey) are recomputed the way the app's RequestApiImpl,
 * UploadStudyHistory and UploadStudyBehavior build them; a wrong one gets code -2. A missing or
 * unknown session (sid) or user (uid) gets -9, which CourseParser reads as "log in again".
 */
public final class Course {
	static final String OK = "1";
	/** Bad signature: every parser treats a code other than "1" as failure. */
	static final String BAD_SIGN = "-2";
	/** Not logged in / unknown user: CourseFragment's log-in-again codes are -9, -3, 0 and -1. */
	static final String LOGGED_OUT = "-9";
	/** Missing or unknown parameter. */
	static final String BAD_PARAM = "-1";
	/** The course is not bought (or expired). */
	static final String NOT_BOUGHT = "-4";

	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	static CourseData data;
	static Properties config;

	private Course() {
	}

	/** Loads the seed data and registers the course routes on the backend. */
	public static synchronized void install(Backend backend) throws IOException {
		config = Backend.config();
		data = CourseData.load(Paths.get("stubs/data/course"));
		backend.route(path("courseapi", "COURSE_MAJOR_INTERFACE"), Course::majors);
		backend.route(path("courseapi", "COURSE_MYSUBJECT_INTERFACE"), Course::mySubjects);
		backend.route(path("courseapi", "COURSE_SUBJECT_INTERFACE"), Course::freeCwares);
		backend.route(path("courseapi", "COURSE_CWARE_INTERFACE"), Course::myCwares);
		backend.route(path("courseapi", "COURSE_GET_CWARE_CLASS_NAME"), Course::classNames);
		backend.route(path("cwareapi", null) + "/Course/getCourseDetail", Course::courseDetail);
		backend.route(path("courseapi", "USER_COURSE_REPORT"), Course::courseReport);
		backend.route(path("courseapi", "USER_STUDY_TIME"), Course::userStudyTime);
		// History_Upload / Course_History_Upload (examapi, PERSONAL_KEY) and UploadStudyHistory
		// (courseapi, PERSONAL_KEY3) send the same payload to two bases.
		backend.route(path("examapi", "COURSE_HISTORY_SAVENEXTBEGINETIME_INTERFACE"),
				call -> saveHistory(call, "PERSONAL_KEY"));
		backend.route(path("courseapi", "COURSE_HISTORY_SAVENEXTBEGINETIME_INTERFACE"),
				call -> saveHistory(call, "PERSONAL_KEY3"));
		backend.route(path("courseapi", "COURSE_HISTORY_GETNEXTBEGINETIME_INTERFACE"), Course::onlineHistory);
		backend.route(path("courseapi", "COURSE_HISTORY_GETNEXTBEGINETIMEBATCH_INTERFACE"), Course::historyBatch);
		backend.route(path("courseapi", "COURSE_STUDY_ACTION_STATISTICS"), Course::studyActions);
		backend.route(path("analysisapi", "COURSE_INFORMATION_INTERFACE"), Course::banners);
	}

	static String path(String base, String key) {
		String url = config.getProperty(base) + (key == null ? "" : config.getProperty(key));
		return URI.create(url.trim()).getPath();
	}

	// ---- hooks for the other areas' handlers (login, billing, exercises) and for tests ----

	/** The session id the backend gives a user: stable across restarts, derived from the user. */
	public static String sidOf(String uid) {
		CourseData.User user = data == null ? null : data.user(uid);
		return user == null ? null : sidOf(user);
	}

	static String sidOf(CourseData.User user) {
		return md5("course-session:" + user.uid + ":" + user.name).substring(0, 24);
	}

	/** Checks a name and password against the users; opens and returns the user's sid, or null. */
	public static String openSession(String name, String password) {
		synchronized (data) {
			CourseData.User user = data.userByName(name);
			if (user == null || !user.password.equals(password)) {
				return null;
			}
			String sid = sidOf(user);
			data.sessions.put(sid, user.uid);
			return sid;
		}
	}

	/** The uid of the user a name and password belong to, or null. */
	public static String checkUser(String name, String password) {
		synchronized (data) {
			CourseData.User user = data.userByName(name);
			return user != null && user.password.equals(password) ? user.uid : null;
		}
	}

	/** Lets a login handler that makes its own session ids register one. */
	public static void registerSession(String sid, String uid) {
		synchronized (data) {
			data.sessions.put(sid, uid);
		}
	}

	public static void closeSession(String sid) {
		synchronized (data) {
			data.sessions.remove(sid);
		}
	}

	/** Records a paid purchase (only the billing path or a test calls this). dateEnd yyyy-MM-dd HH:mm:ss. */
	public static void grant(String uid, String courseID, String dateEnd) {
		synchronized (data) {
			CourseData.Purchase p = new CourseData.Purchase();
			p.uid = uid;
			p.courseID = courseID;
			p.dateEnd = dateEnd;
			data.purchases.add(p);
		}
	}

	/** Records a done exercise question (counted in the weekly count and the score). */
	public static void questionDone(String uid, String courseID, String questionID, boolean right) {
		synchronized (data) {
			CourseData.Question q = new CourseData.Question();
			q.uid = uid;
			q.courseID = courseID;
			q.questionID = questionID;
			q.right = right;
			q.doneTime = LocalDateTime.now().format(CourseData.TIME);
			data.questions.add(q);
		}
	}

	// ---- endpoints ----

	/** Major: every major with its topics, each topic with its course. Signed deviceID+time+KEY3. */
	static String majors(Backend.Call call) {
		if (!signed(call, "pkey", "PERSONAL_KEY3", "deviceID", "time")) {
			return fail(BAD_SIGN);
		}
		String only = first(call, "majorID", "majorid", "courseEduID");
		JsonArray list = new JsonArray();
		synchronized (data) {
			for (CourseData.Major major : data.majors) {
				if (only != null && !only.isEmpty() && !only.equals(major.majorID)) {
					continue;
				}
				JsonObject m = new JsonObject();
				m.addProperty("courseEduID", major.majorID);
				m.addProperty("courseEduName", major.name);
				JsonArray subjects = new JsonArray();
				for (CourseData.Topic topic : major.topics) {
					CourseData.Subject subject = data.subjects.get(topic.courseID);
					JsonObject s = new JsonObject();
					s.addProperty("eduSubjectID", topic.topicID);
					s.addProperty("eduSubjectName", topic.name);
					s.addProperty("courseID", topic.courseID);
					s.addProperty("mobileTitle", subject == null ? topic.name : subject.mobileTitle);
					s.addProperty("boardID", subject == null ? "" : subject.boardID);
					subjects.add(s);
				}
				m.add("subjectList", subjects);
				list.add(m);
			}
		}
		JsonObject out = ok();
		out.add("coursesMsg", list);
		return GSON.toJson(out);
	}

	/** Subject: the courses the session's user bought, with their end dates. Signed sid+time+KEY3. */
	static String mySubjects(Backend.Call call) {
		if (!signed(call, "pkey", "PERSONAL_KEY3", "sid", "time")) {
			return fail(BAD_SIGN);
		}
		JsonArray list = new JsonArray();
		JsonObject out = ok();
		synchronized (data) {
			CourseData.User user = data.userBySid(call.get("sid"));
			if (user == null) {
				return fail(LOGGED_OUT);
			}
			out.addProperty("uid", user.uid);
			for (CourseData.Purchase p : data.purchasesOf(user.uid)) {
				CourseData.Subject subject = data.subjects.get(p.courseID);
				if (subject == null) {
					continue;
				}
				CourseData.Topic topic = data.topicOf(p.courseID);
				JsonObject s = new JsonObject();
				s.addProperty("courseID", subject.courseID);
				s.addProperty("eduSubjectID", topic == null ? "" : topic.topicID);
				s.addProperty("title", subject.title);
				s.addProperty("mobileTitle", subject.mobileTitle);
				s.addProperty("dateEnd", dateToString(p.dateEnd));
				s.addProperty("downLoad", subject.downLoad);
				s.addProperty("boardID", subject.boardID);
				s.addProperty("disporder", subject.disporder);
				list.add(s);
			}
		}
		out.add("myCourseInfo", list);
		return GSON.toJson(out);
	}

	/** Free_Cware: the course's courseware that has free videos. Signed courseID+ptime+KEY3. */
	static String freeCwares(Backend.Call call) {
		if (!signed(call, "pkey", "PERSONAL_KEY3", "courseID", "ptime")) {
			return fail(BAD_SIGN);
		}
		String courseID = call.get("courseID");
		JsonArray list = new JsonArray();
		synchronized (data) {
			if (courseID == null || !data.subjects.containsKey(courseID)) {
				return fail(BAD_PARAM);
			}
			for (CourseData.Cware cware : data.cwaresOf(courseID)) {
				if (cware.hasFreeVideo()) {
					JsonObject c = cwareJson(cware);
					c.addProperty("cwareMobileTitle", cware.cwareTitle);
					list.add(c);
				}
			}
		}
		JsonObject out = ok();
		out.addProperty("courseID", courseID);
		out.add("cwList", list);
		return GSON.toJson(out);
	}

	/** Cware: all courseware of a course the session's user owns. Signed sid+courseID+time+KEY3. */
	static String myCwares(Backend.Call call) {
		if (!signed(call, "pkey", "PERSONAL_KEY3", "sid", "courseID", "time")) {
			return fail(BAD_SIGN);
		}
		String courseID = call.get("courseID");
		JsonObject out = ok();
		JsonArray list = new JsonArray();
		synchronized (data) {
			CourseData.User user = data.userBySid(call.get("sid"));
			if (user == null) {
				return fail(LOGGED_OUT);
			}
			if (courseID == null || !data.subjects.containsKey(courseID)) {
				return fail(BAD_PARAM);
			}
			if (!data.owns(user.uid, courseID)) {
				return fail(NOT_BOUGHT);
			}
			for (CourseData.Cware cware : data.cwaresOf(courseID)) {
				JsonObject c = cwareJson(cware);
				c.addProperty("cwareTitle", cware.cwareTitle);
				list.add(c);
			}
			out.addProperty("uid", user.uid);
		}
		out.addProperty("courseID", courseID);
		out.add("cwList", list);
		return GSON.toJson(out);
	}

	private static JsonObject cwareJson(CourseData.Cware cware) {
		CourseData.Subject subject = data.subjects.get(cware.courseID);
		CourseData.CwareClass cls = data.classes.get(cware.cwareClassID);
		JsonObject c = new JsonObject();
		c.addProperty("cwID", cware.cwID);
		c.addProperty("cwareID", cware.cwareID);
		c.addProperty("cwareName", cware.cwareName);
		c.addProperty("cYearName", cware.cYearName);
		c.addProperty("cwareClassID", cware.cwareClassID);
		c.addProperty("cwareClassName", cls == null ? "" : cls.cwareClassName);
		c.addProperty("teacherName", cware.teacherName);
		c.addProperty("boardID", subject == null ? "" : subject.boardID);
		c.addProperty("cwareImg", config.getProperty("imageapi") + "/cware/" + cware.cwareID + ".jpg");
		c.addProperty("cwareUrl", config.getProperty("cwareapi") + "/" + cware.cwID + "/");
		c.addProperty("updateTime", cware.updateTime);
		c.addProperty("mobileCourseOpen", cware.mobileCourseOpen);
		return c;
	}

	/** Class_Sequence: the courseware classes in order. Signed time+KEY3. */
	static String classNames(Backend.Call call) {
		if (!signed(call, "pkey", "PERSONAL_KEY3", "time")) {
			return fail(BAD_SIGN);
		}
		List<CourseData.CwareClass> classes;
		synchronized (data) {
			classes = new ArrayList<CourseData.CwareClass>(data.classes.values());
		}
		classes.sort((a, b) -> Integer.compare(Integer.parseInt(a.classOrder), Integer.parseInt(b.classOrder)));
		JsonArray list = new JsonArray();
		for (CourseData.CwareClass c : classes) {
			JsonObject o = new JsonObject();
			o.addProperty("cwareClassID", c.cwareClassID);
			o.addProperty("cwareClassName", c.cwareClassName);
			o.addProperty("classOrder", c.classOrder);
			list.add(o);
		}
		JsonObject out = ok();
		out.add("cwareClassList", list);
		return GSON.toJson(out);
	}

	/**
	 * Video (RequestTypeImpl.Video, MyVideoRequest): a courseware's videos and chapters as XML.
	 * Signed upper-case MD5(KEY1+Ptime) in Pkey. Media URLs only for free videos, or for all when
	 * GetType=2 and the session's user (named in UserName) owns the course.
	 */
	static String courseDetail(Backend.Call call) {
		String ptime = call.get("Ptime");
		String expect = md5(config.getProperty("PERSONAL_KEY1") + nz(ptime)).toUpperCase(Locale.ROOT);
		if (ptime == null || !expect.equals(call.get("Pkey"))) {
			return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><result><code>" + BAD_SIGN + "</code></result>";
		}
		String classid = call.get("classid");
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><result>");
		synchronized (data) {
			CourseData.Cware cware = null;
			for (CourseData.Cware c : data.cwares.values()) {
				if (c.cwID.equals(classid) || c.cwareID.equals(classid)) {
					cware = c;
				}
			}
			if (cware == null) {
				return xml.append("<code>").append(BAD_PARAM).append("</code></result>").toString();
			}
			boolean entitled = false;
			if ("2".equals(call.get("GetType"))) {
				CourseData.User user = data.userBySid(call.get("sid"));
				String name = nz(call.get("UserName"));
				int at = name.indexOf('@');
				if (at >= 0) {
					name = name.substring(0, at);
				}
				entitled = user != null && user.name.equalsIgnoreCase(name) && data.owns(user.uid, cware.courseID);
			}
			xml.append("<code>1</code><cwID>").append(esc(cware.cwID)).append("</cwID><title>")
					.append(esc(cware.cwareName)).append("</title>");
			String media = config.getProperty("cwareapi") + "/media/" + cware.cwID + "/";
			for (CourseData.Video v : cware.videos) {
				boolean open = entitled || v.free();
				xml.append("<courseware>");
				tag(xml, "NodeID", v.videoID);
				tag(xml, "chapterid", v.chapterID);
				tag(xml, "videoname", v.videoName);
				tag(xml, "length", v.length);
				tag(xml, "demotype", v.demotype);
				tag(xml, "videotype", v.videotype);
				tag(xml, "videourl", open ? media + v.videoID + ".mp4" : "");
				tag(xml, "videoHDurl", open ? media + v.videoID + "_hd.mp4" : "");
				tag(xml, "audiourl", open ? media + v.videoID + ".mp3" : "");
				tag(xml, "videozipurl", open ? media + v.videoID + ".zip" : "");
				tag(xml, "videoHDzipurl", open ? media + v.videoID + "_hd.zip" : "");
				tag(xml, "audiozipurl", open ? media + v.videoID + "_audio.zip" : "");
				xml.append("</courseware>");
			}
			xml.append("<chapterlist>");
			for (CourseData.Chapter ch : cware.chapters) {
				xml.append("<c>");
				tag(xml, "chapterid", ch.chapterID);
				tag(xml, "chaptertname", ch.name);
				xml.append("</c>");
			}
			xml.append("</chapterlist>");
		}
		return xml.append("</result>").toString();
	}

	/**
	 * Course_State: the user's progress in a course (share of video time listened), days to the
	 * exam, minutes listened since Monday, questions done since Monday and a score (the study
	 * report's composite). Signed uid+courseID+time+KEY3.
	 */
	static String courseReport(Backend.Call call) {
		if (!signed(call, "pkey", "PERSONAL_KEY3", "uid", "courseID", "time")) {
			return fail(BAD_SIGN);
		}
		String courseID = call.get("courseID");
		JsonObject out = ok();
		synchronized (data) {
			CourseData.User user = data.user(call.get("uid"));
			if (user == null) {
				return fail(LOGGED_OUT);
			}
			CourseData.Subject subject = courseID == null ? null : data.subjects.get(courseID);
			if (subject == null) {
				return fail(BAD_PARAM);
			}
			long total = 0, heard = 0;
			for (CourseData.Cware cware : data.cwaresOf(courseID)) {
				for (CourseData.Video v : cware.videos) {
					total += v.seconds();
					CourseData.History h = data.history.get(user.uid + "|" + cware.cwareID + "|" + v.videoID);
					if (h != null) {
						heard += Math.min(h.position, v.seconds());
					}
				}
			}
			out.addProperty("uid", user.uid);
			out.addProperty("courseID", courseID);
			out.addProperty("studyProgress", total == 0 ? 0 : (int) (heard * 100 / total));
			out.addProperty("leftDaysOfSubjectExam", String.valueOf(daysToExam(subject.examDay)));
			out.addProperty("userWeekQuesCount", String.valueOf(weekQuestions(user.uid, courseID)));
			out.addProperty("userStudyTimeLastWeek", String.valueOf(weekSeconds(user.uid, courseID) / 60));
			out.addProperty("score", Report.composite(user.uid, courseID));
		}
		return GSON.toJson(out);
	}

	/**
	 * User_Study_State: the user's minutes listened and questions done since Monday, and total
	 * minutes listened, over all courses. Signed uid+platformSource+version+time+KEY3.
	 */
	static String userStudyTime(Backend.Call call) {
		if (!signed(call, "pkey", "PERSONAL_KEY3", "uid", "platformSource", "version", "time")) {
			return fail(BAD_SIGN);
		}
		JsonObject out = ok();
		synchronized (data) {
			CourseData.User user = data.user(call.get("uid"));
			if (user == null) {
				return fail(LOGGED_OUT);
			}
			long all = 0;
			for (CourseData.History h : data.historyOf(user.uid, null)) {
				all += h.position;
			}
			out.addProperty("uid", user.uid);
			out.addProperty("userWeekQuesCount", String.valueOf(weekQuestions(user.uid, null)));
			out.addProperty("userStudyTimeLastWeek", String.valueOf(weekSeconds(user.uid, null) / 60));
			out.addProperty("userTotalStudyTime", String.valueOf(all / 60));
		}
		return GSON.toJson(out);
	}

	/**
	 * Listening-history upload: {"history":[{uid,cwareid,videoid,nextBegineTime,updateTime,...}]},
	 * signed history+time+key (time sent as ptime or time). Keeps the newest row per user, cware
	 * and video; rows of unknown courseware or videos are skipped, a row of an unknown user fails
	 * the whole upload with the logged-out code.
	 */
	static String saveHistory(Backend.Call call, String key) {
		String timeName = call.get("ptime") != null ? "ptime" : "time";
		if (!signed(call, "pkey", key, "history", timeName)) {
			return fail(BAD_SIGN);
		}
		JsonArray rows;
		try {
			JsonElement root = JsonParser.parseString(nz(call.get("history")));
			rows = root.getAsJsonObject().getAsJsonArray("history");
		} catch (RuntimeException e) {
			return fail(BAD_PARAM);
		}
		if (rows == null) {
			return fail(BAD_PARAM);
		}
		int saved = 0;
		synchronized (data) {
			for (JsonElement e : rows) {
				JsonObject row = e.getAsJsonObject();
				if (data.user(str(row, "uid")) == null) {
					return fail(LOGGED_OUT);
				}
			}
			for (JsonElement e : rows) {
				JsonObject row = e.getAsJsonObject();
				String uid = str(row, "uid");
				CourseData.Cware cware = data.cwares.get(str(row, "cwareid"));
				String videoID = str(row, "videoid");
				if (cware == null || cware.video(videoID) == null) {
					continue;
				}
				String position = str(row, "nextBegineTime");
				if (position.isEmpty()) {
					position = str(row, "nextBeginTime");
				}
				String updateTime = str(row, "updateTime");
				int seconds;
				try {
					seconds = Integer.parseInt(position.trim());
					LocalDateTime.parse(updateTime, CourseData.TIME);
				} catch (RuntimeException bad) {
					continue;
				}
				String k = uid + "|" + cware.cwareID + "|" + videoID;
				CourseData.History old = data.history.get(k);
				if (old != null && old.updateTime.compareTo(updateTime) > 0) {
					continue;
				}
				CourseData.History h = new CourseData.History();
				h.uid = uid;
				h.cwareID = cware.cwareID;
				h.videoID = videoID;
				h.position = seconds;
				h.updateTime = updateTime;
				data.history.put(k, h);
				saved++;
			}
		}
		JsonObject out = ok();
		out.addProperty("count", saved);
		return GSON.toJson(out);
	}

	/** History_Online / Get_Record: the user's history rows of a course. Signed uid+courseid+ptime+KEY. */
	static String onlineHistory(Backend.Call call) {
		if (!signed(call, "pkey", "PERSONAL_KEY", "uid", "courseid", "ptime")) {
			return fail(BAD_SIGN);
		}
		return historyAnswer(call.get("uid"), call.get("courseid"));
	}

	/**
	 * UploadStudyHistory.getOnlineHistory (uid, courseid, signed uid+courseid+time+KEY3) or the
	 * home page's next-begin-time request (userID, eduSubjectID, signed
	 * userID+eduSubjectID+platformSource+time+version+KEY3): the user's history rows, of one
	 * course or topic when given.
	 */
	static String historyBatch(Backend.Call call) {
		if (call.get("userID") != null) {
			if (!signed(call, "pkey", "PERSONAL_KEY3", "userID", "eduSubjectID", "platformSource", "time", "version")) {
				return fail(BAD_SIGN);
			}
			String topicID = nz(call.get("eduSubjectID"));
			String courseID = "";
			if (!topicID.isEmpty()) {
				synchronized (data) {
					CourseData.Topic topic = data.topics.get(topicID);
					if (topic == null) {
						return fail(BAD_PARAM);
					}
					courseID = topic.courseID;
				}
			}
			return historyAnswer(call.get("userID"), courseID);
		}
		if (!signed(call, "pkey", "PERSONAL_KEY3", "uid", "courseid", "time")) {
			return fail(BAD_SIGN);
		}
		return historyAnswer(call.get("uid"), call.get("courseid"));
	}

	private static String historyAnswer(String uid, String courseID) {
		JsonArray list = new JsonArray();
		synchronized (data) {
			if (data.user(uid) == null) {
				return fail(LOGGED_OUT);
			}
			for (CourseData.History h : data.historyOf(uid, courseID)) {
				CourseData.Cware cware = data.cwares.get(h.cwareID);
				JsonObject o = new JsonObject();
				o.addProperty("uid", h.uid);
				o.addProperty("courseID", cware.courseID);
				o.addProperty("cwareid", h.cwareID);
				o.addProperty("cwid", cware.cwID);
				o.addProperty("videoid", h.videoID);
				o.addProperty("nextBeginTime", String.valueOf(h.position));
				o.addProperty("updateTime", h.updateTime);
				list.add(o);
			}
		}
		JsonObject out = ok();
		out.addProperty("uid", uid);
		out.add("history", list);
		return GSON.toJson(out);
	}

	/**
	 * Study-behaviour upload (UploadStudyBehavior): studyKcjyTime =
	 * {"kcjyStr":[{deviceID,cwareID,...,"studyKcjyTime":[{jyID,videoID,studyTime,videoPlayposition,thisStudyTime}]}]},
	 * signed uid+time+KEY3. Stores the rows of known courseware.
	 */
	static String studyActions(Backend.Call call) {
		if (!signed(call, "pkey", "PERSONAL_KEY3", "uid", "time")) {
			return fail(BAD_SIGN);
		}
		JsonArray items;
		try {
			items = JsonParser.parseString(nz(call.get("studyKcjyTime"))).getAsJsonObject().getAsJsonArray("kcjyStr");
		} catch (RuntimeException e) {
			return fail(BAD_PARAM);
		}
		if (items == null) {
			return fail(BAD_PARAM);
		}
		int saved = 0;
		synchronized (data) {
			String uid = call.get("uid");
			if (data.user(uid) == null) {
				return fail(LOGGED_OUT);
			}
			for (JsonElement e : items) {
				JsonObject item = e.getAsJsonObject();
				String cwareID = str(item, "cwareID");
				if (!data.cwares.containsKey(cwareID) || !item.has("studyKcjyTime")) {
					continue;
				}
				for (JsonElement t : item.getAsJsonArray("studyKcjyTime")) {
					JsonObject time = t.getAsJsonObject();
					CourseData.StudyAction a = new CourseData.StudyAction();
					a.uid = uid;
					a.cwareID = cwareID;
					a.deviceID = str(item, "deviceID");
					a.videoID = str(time, "videoID");
					a.jyID = str(time, "jyID");
					a.studyTime = str(time, "studyTime");
					a.playPosition = intOf(str(time, "videoPlayposition"));
					a.minutes = intOf(str(time, "thisStudyTime"));
					data.studyActions.add(a);
					saved++;
				}
			}
		}
		JsonObject out = ok();
		out.addProperty("count", saved);
		return GSON.toJson(out);
	}

	/** Banner: the adverts showing today. Signed imgpx+appkey+time+KEY1. */
	static String banners(Backend.Call call) {
		if (!signed(call, "pkey", "PERSONAL_KEY1", "imgpx", "appkey", "time")) {
			return fail(BAD_SIGN);
		}
		String today = LocalDate.now().toString();
		JsonArray list = new JsonArray();
		synchronized (data) {
			for (CourseData.Banner b : data.banners) {
				if (today.compareTo(b.begin) >= 0 && today.compareTo(b.end) <= 0) {
					JsonObject o = new JsonObject();
					o.addProperty("imgurl", config.getProperty("imageapi") + b.image);
					o.addProperty("linkurl", config.getProperty("courseapi") + b.link);
					list.add(o);
				}
			}
		}
		JsonObject out = ok();
		out.add("resulturl", list);
		return GSON.toJson(out);
	}

	// ---- computations ----

	private static LocalDateTime monday() {
		return LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)).atStartOfDay();
	}

	/** Seconds listened since Monday 00:00 (last play positions of rows updated since then). */
	private static long weekSeconds(String uid, String courseID) {
		String since = monday().format(CourseData.TIME);
		long sum = 0;
		for (CourseData.History h : data.historyOf(uid, courseID)) {
			if (h.updateTime.compareTo(since) >= 0) {
				sum += h.position;
			}
		}
		return sum;
	}

	private static int weekQuestions(String uid, String courseID) {
		String since = monday().format(CourseData.TIME);
		Set<String> done = new HashSet<String>();
		for (CourseData.Question q : data.questions) {
			if (q.uid.equals(uid) && (courseID == null || q.courseID.equals(courseID))
					&& q.doneTime.compareTo(since) >= 0) {
				done.add(q.courseID + "|" + q.questionID);
			}
		}
		return done.size();
	}

	private static long daysToExam(String examDay) {
		LocalDate today = LocalDate.now();
		MonthDay day = MonthDay.parse("--" + examDay);
		LocalDate exam = day.atYear(today.getYear());
		if (exam.isBefore(today)) {
			exam = day.atYear(today.getYear() + 1);
		}
		return ChronoUnit.DAYS.between(today, exam);
	}

	/** "yyyy-MM-dd HH:mm:ss" to the Date.toString form CourseParser.formatEndDate reads. */
	private static String dateToString(String time) {
		try {
			SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
			in.setTimeZone(TimeZone.getTimeZone("GMT"));
			SimpleDateFormat out = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.US);
			out.setTimeZone(TimeZone.getTimeZone("GMT"));
			return out.format(in.parse(time));
		} catch (java.text.ParseException e) {
			return time;
		}
	}

	// ---- helpers ----

	/**
	 * True when the pkey parameter equals the MD5 of the named parameters' values in order, then
	 * the config key's value. A missing signed parameter counts as ""; a missing pkey fails.
	 */
	static boolean signed(Backend.Call call, String pkeyName, String keyName, String... fields) {
		String pkey = call.get(pkeyName);
		if (pkey == null) {
			return false;
		}
		StringBuilder plain = new StringBuilder();
		for (String field : fields) {
			plain.append(nz(call.get(field)));
		}
		plain.append(config.getProperty(keyName));
		return md5(plain.toString()).equals(pkey);
	}

	static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	static JsonObject ok() {
		JsonObject out = new JsonObject();
		out.addProperty("code", OK);
		return out;
	}

	static String fail(String code) {
		JsonObject out = new JsonObject();
		out.addProperty("code", code);
		String msg;
		switch (code) {
		case BAD_SIGN:
			msg = "签名错误";
			break;
		case LOGGED_OUT:
			msg = "用户未登录";
			break;
		case NOT_BOUGHT:
			msg = "未购买该课程或已过期";
			break;
		default:
			msg = "参数错误";
		}
		out.addProperty("msg", msg);
		return GSON.toJson(out);
	}

	private static String first(Backend.Call call, String... names) {
		for (String name : names) {
			if (call.get(name) != null) {
				return call.get(name);
			}
		}
		return null;
	}

	static String str(JsonObject o, String name) {
		JsonElement e = o.get(name);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static int intOf(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	static String nz(String s) {
		return s == null ? "" : s;
	}

	static void tag(StringBuilder xml, String name, String value) {
		xml.append('<').append(name).append('>').append(esc(nz(value))).append("</").append(name).append('>');
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
