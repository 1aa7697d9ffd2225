package backend;

import static backend.Course.BAD_PARAM;
import static backend.Course.BAD_SIGN;
import static backend.Course.GSON;
import static backend.Course.LOGGED_OUT;
import static backend.Course.fail;
import static backend.Course.md5;
import static backend.Course.nz;
import static backend.Course.ok;
import static backend.Course.path;
import static backend.Course.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Replaces the servers of the user area (seed stubs/data/user, kept in memory): the nearby
 * learners list (locationapi+GET_LOCATION, distances computed from the positions that
 * {@link Sync} stores), a learner's subjects (courseapi+NEAR_BY_USER_SUBJECT), the
 * customer-service chat (chatapi+CHAT_MSG: gettime, unreadnums, unreaddetail, records, addrecord),
 * exam news per subject with its pages (courseapi+GET_MY_SUBJECT_EXAM_INFO, /news/ID.html), the
 * news subscription, read and set on one path (courseapi+NEWS_SUBCRIBE_INTERFACE; a set carries
 * subjectIDs). The picture upload is Personal's.
 */
public final class User {
	/** The chat signing salt (the placeholder the app's FaqApiUtil uses). */
	static final String CHAT_SALT = "CHAT_SALT_PLACEHOLDER";

	/** One chat record: a learner's question and the service's reply ("" until answered). */
	static class ChatRecord {
		String id, name, title, question, createtime, answer, replyuser, replytime;
	}

	static class News {
		String id, subjectID, title, uptime, content;
	}

	static final List<ChatRecord> records = new ArrayList<ChatRecord>();
	static final List<News> news = new ArrayList<News>();
	/** uid -> subscribed subject ids */
	static final Map<String, Set<String>> subscriptions = new LinkedHashMap<String, Set<String>>();
	private static int nextRecord;
	private static int port;

	private User() {
	}

	/** Loads the seed and registers the routes; call after Sync.install (it adds seed positions). */
	public static synchronized void install(Backend backend) throws IOException {
		port = backend.port;
		Path dir = Paths.get("stubs/data/user");
		synchronized (Course.data) {
			records.clear();
			news.clear();
			subscriptions.clear();
			nextRecord = 9001;
			for (JsonElement e : seed(dir, "locations.json").getAsJsonArray("locations")) {
				JsonObject o = e.getAsJsonObject();
				Sync.Location l = new Sync.Location();
				l.uid = str(o, "uid");
				l.username = str(o, "username");
				l.fullname = str(o, "fullname");
				l.iconUrl = str(o, "iconUrl");
				l.latitude = o.get("latitude").getAsDouble();
				l.longitude = o.get("longitude").getAsDouble();
				l.time = str(o, "time");
				l.enable = o.get("enable").getAsBoolean();
				l.appkey = "";
				Sync.locations.put(l.uid, l);
			}
			for (ChatRecord r : GSON.fromJson(seed(dir, "chat.json").get("records"), ChatRecord[].class)) {
				r.id = String.valueOf(nextRecord++);
				records.add(r);
			}
			JsonObject newsSeed = seed(dir, "news.json");
			news.addAll(Arrays.asList(GSON.fromJson(newsSeed.get("news"), News[].class)));
			for (Map.Entry<String, JsonElement> e : newsSeed.getAsJsonObject("subscriptions").entrySet()) {
				Set<String> ids = new LinkedHashSet<String>();
				e.getValue().getAsJsonArray().forEach(id -> ids.add(id.getAsString()));
				subscriptions.put(e.getKey(), ids);
			}
		}
		backend.route(path("locationapi", "GET_LOCATION"), User::nearby);
		backend.route(path("courseapi", "NEAR_BY_USER_SUBJECT"), User::userSubjects);
		backend.route(path("chatapi", "CHAT_MSG"), User::chat);
		backend.route(path("courseapi", "GET_MY_SUBJECT_EXAM_INFO"), User::examNews);
		backend.route(path("courseapi", "NEWS_SUBCRIBE_INTERFACE"), User::subscription);
		for (News n : news) {
			backend.route("/news/" + n.id + ".html", call -> page(n));
		}
	}

	private static JsonObject seed(Path dir, String file) throws IOException {
		return JsonParser.parseString(new String(Files.readAllBytes(dir.resolve(file)), StandardCharsets.UTF_8))
				.getAsJsonObject();
	}

	// ---- endpoints ----

	/**
	 * Nearby learners: uid, latitude, longitude, time, pagestart..pageend (from 1, inclusive);
	 * signed uid+latitude+longitude+time+KEY1. The others' last positions, nearest first, with the
	 * distance in whole metres as location; hidden ones keep enable "0".
	 */
	static String nearby(Backend.Call call) {
		if (!Course.signed(call, "pkey", "PERSONAL_KEY1", "uid", "latitude", "longitude", "time")) {
			return fail(BAD_SIGN);
		}
		double latitude, longitude;
		int start, end;
		try {
			latitude = Double.parseDouble(call.get("latitude"));
			longitude = Double.parseDouble(call.get("longitude"));
			start = Integer.parseInt(call.get("pagestart"));
			end = Integer.parseInt(call.get("pageend"));
		} catch (RuntimeException e) {
			return fail(BAD_PARAM);
		}
		String uid = call.get("uid");
		List<Sync.Location> others = new ArrayList<Sync.Location>();
		for (Sync.Location l : Sync.locations()) {
			if (!l.uid.equals(uid)) {
				others.add(l);
			}
		}
		others.sort((a, b) -> Double.compare(distance(latitude, longitude, a), distance(latitude, longitude, b)));
		JsonArray list = new JsonArray();
		for (int i = Math.max(start, 1) - 1; i < Math.min(end, others.size()); i++) {
			Sync.Location l = others.get(i);
			JsonObject o = new JsonObject();
			o.addProperty("createtime", l.time);
			o.addProperty("username", l.fullname.isEmpty() ? l.username : l.fullname);
			o.addProperty("location", String.valueOf(Math.round(distance(latitude, longitude, l))));
			o.addProperty("enable", l.enable ? "1" : "0");
			o.addProperty("userid", l.uid);
			o.addProperty("iconUrl", l.iconUrl);
			list.add(o);
		}
		JsonObject out = ok();
		out.add("listLocation", list);
		return GSON.toJson(out);
	}

	/** Great-circle distance in metres. */
	static double distance(double latitude, double longitude, Sync.Location l) {
		double p1 = Math.toRadians(latitude), p2 = Math.toRadians(l.latitude);
		double dp = p2 - p1, dl = Math.toRadians(l.longitude - longitude);
		double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a));
	}

	/** A learner's subjects (the courses bought): uid, time; signed uid+time+KEY3. */
	static String userSubjects(Backend.Call call) {
		if (!Course.signed(call, "pkey", "PERSONAL_KEY3", "uid", "time")) {
			return fail(BAD_SIGN);
		}
		JsonArray list = new JsonArray();
		synchronized (Course.data) {
			for (CourseData.Purchase p : Course.data.purchasesOf(nz(call.get("uid")))) {
				CourseData.Subject s = Course.data.subjects.get(p.courseID);
				JsonObject o = new JsonObject();
				o.addProperty("title", s == null ? p.courseID : s.mobileTitle);
				o.addProperty("courseID", p.courseID);
				list.add(o);
			}
		}
		JsonObject out = ok();
		out.add("courseList", list);
		return GSON.toJson(out);
	}

	/**
	 * Chat: cmd, ptime, ssouid (member name + domain), pktime = md5(cmd+ptime+salt+ssouid). Answers
	 * {"ret","msg"}: gettime the server time; records the learner's records, newest first, page
	 * cpage of fnums; unreadnums / unreaddetail the replies given after lastfreshtime (all when
	 * empty); addrecord (title, content) stores a question: "0" when empty, "2" when it repeats
	 * the learner's last question, else "1" with the new id.
	 */
	static synchronized String chat(Backend.Call call) {
		String cmd = nz(call.get("cmd"));
		String ssouid = nz(call.get("ssouid"));
		if (!md5(cmd + nz(call.get("ptime")) + CHAT_SALT + ssouid).equals(call.get("pktime"))) {
			return ret("-2", "签名错误");
		}
		String name = ssouid.endsWith(Course.config.getProperty("domain"))
				? ssouid.substring(0, ssouid.length() - Course.config.getProperty("domain").length()) : ssouid;
		synchronized (Course.data) {
			if (Course.data.userByName(name) == null) {
				return ret(LOGGED_OUT, "用户不存在");
			}
		}
		List<ChatRecord> mine = new ArrayList<ChatRecord>();
		List<ChatRecord> unread = new ArrayList<ChatRecord>();
		String last = nz(call.get("lastfreshtime"));
		for (int i = records.size() - 1; i >= 0; i--) {
			ChatRecord r = records.get(i);
			if (r.name.equals(name)) {
				mine.add(r);
				if (!r.answer.isEmpty() && r.replytime.compareTo(last) > 0) {
					unread.add(r);
				}
			}
		}
		switch (cmd) {
		case "gettime":
			return ret("1", LocalDateTime.now().format(CourseData.TIME));
		case "records":
			return page(mine, call);
		case "unreadnums":
			return ret("1", String.valueOf(unread.size()));
		case "unreaddetail":
			return page(unread, call);
		case "addrecord":
			String content = nz(call.get("content")).trim();
			if (content.isEmpty()) {
				return ret("0", "内容不能为空");
			}
			if (!mine.isEmpty() && mine.get(0).question.equals(content)) {
				return ret("2", "请勿重复提交");
			}
			ChatRecord r = new ChatRecord();
			r.id = String.valueOf(nextRecord++);
			r.name = name;
			r.title = nz(call.get("title"));
			r.question = content;
			r.createtime = nz(call.get("ptime"));
			r.answer = "";
			r.replyuser = "";
			r.replytime = "";
			records.add(r);
			return ret("1", r.id);
		default:
			return ret(BAD_PARAM, "参数错误");
		}
	}

	/** Reply to a learner's record, as the service staff would (tests). */
	public static synchronized void reply(String id, String answer, String replytime) {
		for (ChatRecord r : records) {
			if (r.id.equals(id)) {
				r.answer = answer;
				r.replyuser = "客服";
				r.replytime = replytime;
			}
		}
	}

	/** The newest record of a member, or null. */
	public static synchronized String lastQuestion(String name) {
		for (int i = records.size() - 1; i >= 0; i--) {
			if (records.get(i).name.equals(name)) {
				return records.get(i).question;
			}
		}
		return null;
	}

	private static String page(List<ChatRecord> list, Backend.Call call) {
		int page, size;
		try {
			page = Integer.parseInt(call.get("cpage"));
			size = Integer.parseInt(call.get("fnums"));
		} catch (RuntimeException e) {
			return ret(BAD_PARAM, "参数错误");
		}
		JsonArray msg = new JsonArray();
		for (int i = (page - 1) * size; i >= 0 && i < Math.min(page * size, list.size()); i++) {
			ChatRecord r = list.get(i);
			JsonObject o = new JsonObject();
			o.addProperty("id", r.id);
			o.addProperty("pid", "0");
			o.addProperty("title", r.title);
			o.addProperty("question", r.question);
			o.addProperty("answer", r.answer);
			o.addProperty("createtime", r.createtime);
			o.addProperty("replyuser", r.replyuser);
			o.addProperty("replytime", r.replytime);
			msg.add(o);
		}
		JsonObject out = new JsonObject();
		out.addProperty("ret", "1");
		out.add("msg", msg);
		return GSON.toJson(out);
	}

	private static String ret(String code, String msg) {
		JsonObject out = new JsonObject();
		out.addProperty("ret", code);
		out.addProperty("msg", msg);
		return GSON.toJson(out);
	}

	/**
	 * News of the subjects in majorIDs (comma separated), newest first, startIndex..endIndex (from
	 * 1, inclusive); signed startIndex+endIndex+majorIDs+time+KEY3. None: code "2".
	 */
	static String examNews(Backend.Call call) {
		if (!Course.signed(call, "pkey", "PERSONAL_KEY3", "startIndex", "endIndex", "majorIDs", "time")) {
			return fail(BAD_SIGN);
		}
		int start, end;
		try {
			start = Integer.parseInt(call.get("startIndex"));
			end = Integer.parseInt(call.get("endIndex"));
		} catch (RuntimeException e) {
			return fail(BAD_PARAM);
		}
		List<String> ids = Arrays.asList(nz(call.get("majorIDs")).split(","));
		List<News> found = new ArrayList<News>();
		for (News n : news) {
			if (ids.contains(n.subjectID)) {
				found.add(n);
			}
		}
		found.sort((a, b) -> b.uptime.compareTo(a.uptime));
		JsonArray list = new JsonArray();
		for (int i = Math.max(start, 1) - 1; i < Math.min(end, found.size()); i++) {
			News n = found.get(i);
			JsonObject o = new JsonObject();
			o.addProperty("title", n.title);
			o.addProperty("uptime", n.uptime);
			o.addProperty("filepath", "http://127.0.0.1:" + port + "/news/" + n.id + ".html");
			synchronized (Course.data) {
				CourseData.Subject s = Course.data.subjects.get(n.subjectID);
				o.addProperty("classname", s == null ? "" : s.mobileTitle);
			}
			o.addProperty("row", String.valueOf(i + 1));
			list.add(o);
		}
		if (list.size() == 0) {
			return GSON.toJson(codeOnly("2"));
		}
		JsonObject out = ok();
		out.add("subjectExamInfoList", list);
		return GSON.toJson(out);
	}

	private static JsonObject codeOnly(String code) {
		JsonObject out = new JsonObject();
		out.addProperty("code", code);
		return out;
	}

	private static String page(News n) {
		return "<html><head><meta charset=\"utf-8\"><title>" + n.title + "</title></head><body><h3>" + n.title
				+ "</h3><p>" + n.uptime + "</p><p>" + n.content + "</p></body></html>";
	}

	/**
	 * Subscription: uid, time; signed uid+time+KEY3. Without subjectIDs it reads every subject with
	 * subscribeFlag 1/0; with subjectIDs (comma separated known subjects, may be empty) it sets them.
	 */
	static String subscription(Backend.Call call) {
		if (!Course.signed(call, "pkey", "PERSONAL_KEY3", "uid", "time")) {
			return fail(BAD_SIGN);
		}
		String uid = nz(call.get("uid"));
		synchronized (Course.data) {
			if (Course.data.user(uid) == null) {
				return fail(LOGGED_OUT);
			}
			String set = call.get("subjectIDs");
			if (set != null) {
				Set<String> ids = new LinkedHashSet<String>();
				for (String id : set.split(",")) {
					if (id.isEmpty()) {
						continue;
					}
					if (!Course.data.subjects.containsKey(id)) {
						return fail(BAD_PARAM);
					}
					ids.add(id);
				}
				subscriptions.put(uid, ids);
				return GSON.toJson(ok());
			}
			Set<String> mine = subscriptions.getOrDefault(uid, new LinkedHashSet<String>());
			JsonArray list = new JsonArray();
			for (CourseData.Subject s : Course.data.subjects.values()) {
				JsonObject o = new JsonObject();
				o.addProperty("subjectName", s.mobileTitle);
				o.addProperty("subjectID", s.courseID);
				o.addProperty("subscribeFlag", mine.contains(s.courseID) ? 1 : 0);
				list.add(o);
			}
			JsonObject out = new JsonObject();
			out.addProperty("code", 1);
			out.add("sublectList", list);
			return GSON.toJson(out);
		}
	}

	/** A user's subscribed subjects (tests). */
	public static Set<String> subscriptionsOf(String uid) {
		synchronized (Course.data) {
			return new LinkedHashSet<String>(subscriptions.getOrDefault(uid, new LinkedHashSet<String>()));
		}
	}
}
