package backend;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Replaces the player's servers: the play-server IP (with the chain URL's time message) and the
 * IP list the player walks when a stream fails (the media URLs name this backend, so its own
 * address is the server IP); the handouts in the new format (with time points) and the old one
 * (time points apart), seeded from stubs/data/player; the users' notes at handout nodes, kept in
 * memory; the online-play message.
 */
public final class Player {
	static final String MANAGE = "manage.mobile.example/analysisApi";
	static final String IP_SALT = "PKEY_SALT_PLACEHOLDER";
	static final String DEVICE_SALT = "DEVICE_PKEY_SALT_PLACEHOLDER";

	static class Handouts {
		List<Handout> handouts = new ArrayList<Handout>();
	}

	static class Handout {
		String videoID, format;
		List<Node> nodes = new ArrayList<Node>();
	}

	static class Node {
		String id, title, text;
		int start;
	}

	static class Note {
		String videoID, nodeID, title, content;
	}

	private static final Map<String, Handout> handouts = new LinkedHashMap<String, Handout>();
	/** Notes by user|cware|video, then by node. */
	private static final Map<String, Map<String, Note>> notes = new LinkedHashMap<String, Map<String, Note>>();

	private Player() {
	}

	public static void install(Backend backend) throws IOException {
		try (Reader in = Files.newBufferedReader(Paths.get("stubs/data/player/handouts.json"), StandardCharsets.UTF_8)) {
			for (Handout h : Course.GSON.fromJson(in, Handouts.class).handouts) {
				handouts.put(h.videoID, h);
			}
		}
		backend.route(MANAGE + "/getServerIP.shtm", Player::serverIP);
		backend.route(MANAGE + "/getiplist.shtm", Player::ipList);
		backend.route(Course.path("classxapi", null) + "/Netwangxiao/api/GetKcjy.aspx", Player::newHandout);
		backend.route(Course.path("classapi", null) + "/wangxiao/api/getKcjy.ashx", Player::oldHandout);
		backend.route(Course.path("classapi", null) + "/wangxiao/api/getTime.ashx", Player::timeList);
		backend.route(Course.path("cwareapi", null) + "/Course/getViewNodeContent", Player::noteList);
		backend.route(Course.path("cwareapi", null) + "/Course/InsertViewNodeContent", Player::saveNote);
		backend.route(Course.path("cwareapi", null) + "/course/DeleteViewNodeContent", Player::deleteNote);
		backend.route(Course.path("courseapi", "PLAY_ONLINE_MSG"), Player::onlineMessage);
	}

	/** GetIPRequest: pkey = MD5(platformSource + time + salt); the msg is a token for that time. */
	static String serverIP(Backend.Call call) {
		String time = Course.nz(call.get("time"));
		if (!Course.md5(Course.nz(call.get("platformSource")) + time + IP_SALT).equals(call.get("pkey"))) {
			return Course.fail(Course.BAD_SIGN);
		}
		JsonObject out = Course.ok();
		out.addProperty("serverIp", "127.0.0.1");
		JsonObject timeParam = new JsonObject();
		timeParam.addProperty("msg", Course.md5("play:" + time).substring(0, 16));
		out.addProperty("timeParam", timeParam.toString());
		return Course.GSON.toJson(out);
	}

	/** GetIPsRequest: pkey = MD5(deviceID + ptime + salt); the addresses that reach this backend. */
	static String ipList(Backend.Call call) {
		if (!Course.md5(Course.nz(call.get("deviceID")) + Course.nz(call.get("ptime")) + DEVICE_SALT)
				.equals(call.get("pkey"))) {
			return Course.fail(Course.BAD_SIGN);
		}
		JsonObject out = Course.ok();
		out.addProperty("ip", "127.0.0.1#localhost");
		return Course.GSON.toJson(out);
	}

	/** PaperBuilder's new handout: key = MD5(cwareID + id + keytime + "md5kcjyKey"); nodes with their start second. */
	static String newHandout(Backend.Call call) {
		String vid = Course.nz(call.get("id"));
		if (!Course.md5(Course.nz(call.get("cwareID")) + vid + Course.nz(call.get("keytime")) + "md5kcjyKey")
				.equals(call.get("key"))) {
			return "<result><ReturnCode>" + Course.BAD_SIGN + "</ReturnCode></result>";
		}
		Handout h = handout(vid);
		if (h == null || !"new".equals(h.format)) {
			return "<result><ReturnCode>0</ReturnCode></result>";
		}
		StringBuilder xml = new StringBuilder("<result><ReturnCode>1</ReturnCode><ReturnHTML>");
		for (Node n : h.nodes) {
			xml.append("<node><nodeid>").append(n.id).append("</nodeid><timestart>").append(clock(n.start))
					.append("</timestart><videotime>").append(n.start).append("</videotime><nodeText>")
					.append(Course.esc(html(n))).append("</nodeText></node>");
		}
		return xml.append("</ReturnHTML></result>").toString();
	}

	/** The old handout: plain HTML, signed upper-case MD5(KEY1 + Ptime); none for other videos. */
	static String oldHandout(Backend.Call call) {
		String ptime = Course.nz(call.get("Ptime"));
		Handout h = handout(call.get("id"));
		if (!Course.md5(Course.config.getProperty("PERSONAL_KEY1") + ptime).toUpperCase(Locale.ROOT)
				.equals(call.get("Pkey")) || h == null || !"old".equals(h.format)) {
			return "";
		}
		StringBuilder out = new StringBuilder();
		for (Node n : h.nodes) {
			out.append(html(n));
		}
		return out.toString();
	}

	/** The old handout's time points: each node ends where the next starts, the last at the video's end. */
	static String timeList(Backend.Call call) {
		String ptime = Course.nz(call.get("Ptime"));
		Handout h = handout(call.get("id"));
		if (!Course.md5("YOUR_PKEY_SALT" + ptime).toUpperCase(Locale.ROOT).equals(call.get("Pkey")) || h == null) {
			return "<ret></ret>";
		}
		int length = 0;
		synchronized (Course.data) {
			for (CourseData.Cware c : Course.data.cwares.values()) {
				if (c.video(h.videoID) != null) {
					length = c.video(h.videoID).seconds();
				}
			}
		}
		StringBuilder xml = new StringBuilder("<ret>");
		for (int i = 0; i < h.nodes.size(); i++) {
			int end = i + 1 < h.nodes.size() ? h.nodes.get(i + 1).start : length;
			xml.append("<timeNode><timestart>").append(clock(h.nodes.get(i).start)).append("</timestart><timeEnd>")
					.append(clock(end)).append("</timeEnd><id>").append(h.nodes.get(i).id).append("</id></timeNode>");
		}
		return xml.append("</ret>").toString();
	}

	/** A user's notes on a video, signed MD5(UserID + CwareID + ptime + KEY2). */
	static String noteList(Backend.Call call) {
		if (!Course.signed(call, "Pkey", "PERSONAL_KEY2", "UserID", "CwareID", "ptime")) {
			return "<ret><code>" + Course.BAD_SIGN + "</code></ret>";
		}
		StringBuilder xml = new StringBuilder("<ret><code>1</code><UserID>").append(Course.esc(call.get("UserID")))
				.append("</UserID><CwareID>").append(Course.esc(call.get("CwareID"))).append("</CwareID><vl>");
		synchronized (notes) {
			Map<String, Note> mine = notes.get(key(call.get("UserID"), call.get("CwareID"), call.get("VideoID")));
			if (mine != null) {
				for (Note n : mine.values()) {
					xml.append("<v><videoid>").append(n.videoID).append("</videoid><nodeid>").append(Course.esc(n.nodeID))
							.append("</nodeid><nodetitle>").append(Course.esc(n.title)).append("</nodetitle><nodecontent>")
							.append(Course.esc(n.content)).append("</nodecontent></v>");
				}
			}
		}
		return xml.append("</vl></ret>").toString();
	}

	/** Saves (or replaces) the note at a node; empty text is refused. */
	static String saveNote(Backend.Call call) {
		if (!Course.signed(call, "Pkey", "PERSONAL_KEY2", "UserID", "CwareID", "ptime")
				|| Course.nz(call.get("NodeContent")).trim().isEmpty()) {
			return "<ret><code>0</code></ret>";
		}
		Note n = new Note();
		n.videoID = plain(call.get("VideoID"));
		n.nodeID = Course.nz(call.get("NodeID"));
		n.title = Course.nz(call.get("NodeTitle"));
		n.content = call.get("NodeContent");
		synchronized (notes) {
			notes.computeIfAbsent(key(call.get("UserID"), call.get("CwareID"), n.videoID), k -> new LinkedHashMap<>())
					.put(n.nodeID, n);
		}
		return "<ret><code>1</code></ret>";
	}

	/** Deletes the note at a node, signed MD5(userid + cwareid + Ptime + KEY2). */
	static String deleteNote(Backend.Call call) {
		if (!Course.signed(call, "Pkey", "PERSONAL_KEY2", "userid", "cwareid", "Ptime")) {
			return "<ret><code>" + Course.BAD_SIGN + "</code></ret>";
		}
		synchronized (notes) {
			Map<String, Note> mine = notes.get(key(call.get("userid"), call.get("cwareid"), call.get("videoID")));
			if (mine == null || mine.remove(Course.nz(call.get("NodeID"))) == null) {
				return "<ret><code>0</code></ret>";
			}
		}
		return "<ret><code>1</code></ret>";
	}

	/**
	 * GetPlayOnlineMsgRequest, signed MD5(cwareID + chapterID + sid + time + KEY3): code 0 with a
	 * message for a listener who does not own the course (a trial), code 1 (nothing to say) else.
	 */
	static String onlineMessage(Backend.Call call) {
		if (!Course.signed(call, "pkey", "PERSONAL_KEY3", "cwareID", "chapterID", "sid", "time")) {
			return "<result><code>" + Course.BAD_SIGN + "</code></result>";
		}
		synchronized (Course.data) {
			CourseData.User user = Course.data.userBySid(call.get("sid"));
			CourseData.Cware cware = Course.data.cwares.get(call.get("cwareID"));
			if (cware != null && (user == null || !Course.data.owns(user.uid, cware.courseID))) {
				return "<result><code>0</code><msg>您正在试听本讲，购买课程后可观看全部课程</msg></result>";
			}
		}
		return "<result><code>1</code></result>";
	}

	private static Handout handout(String vid) {
		return handouts.get(plain(vid));
	}

	/** A video id as the lists format it ("0012") or as stored ("12"). */
	private static String plain(String vid) {
		return Course.nz(vid).replaceFirst("^0+(?=.)", "");
	}

	private static String key(String uid, String cwareID, String vid) {
		return Course.nz(uid) + "|" + Course.nz(cwareID) + "|" + plain(vid);
	}

	private static String html(Node n) {
		return "<div id=\"" + n.id + "\"><h3>" + Course.esc(n.title) + "</h3><p>" + Course.esc(n.text) + "</p></div>";
	}

	private static String clock(int seconds) {
		return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}
}
