package backend;

import static backend.Course.BAD_PARAM;
import static backend.Course.BAD_SIGN;
import static backend.Course.GSON;
import static backend.Course.LOGGED_OUT;
import static backend.Course.fail;
import static backend.Course.nz;
import static backend.Course.ok;
import static backend.Course.path;
import static backend.Course.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Replaces the servers the app syncs with after login (besides the listening history and study
 * behaviour, which {@link Course} serves): the user's position for nearby learners
 * (locationapi+UPDATE_LOCATION, UpdateUserLocationService and NearbyUserDataController), the exam
 * score upload (examapi+EXAM_QZ_PAPERSCORESUBMIT_INTERFACE, UploadExam and UploadRecordService) with
 * its batch download (examapi+EXAM_QZ_SYNPAPERSCOREBATCH_INTERFACE, UploadExam), and the app use time
 * (analysisApi/uploadUseTime.shtm, AnalysisThread). Signatures are recomputed the way the app builds
 * them; a wrong one gets -2, an unknown user -9 (the codes of {@link Course}). All in memory.
 */
public final class Sync {
	/** The signing key of the frame's analytics requests (the same placeholder as in RequestApi). */
	static final String ANALYSIS_PERSONAL_KEY = "YOUR_PERSONAL_KEY";
	/** Uploaded scores get server ids from here on. */
	static final long FIRST_SCORE_ID = 5001;


	/** One user's last reported position. */
	static class Location {
		String uid, username, fullname, iconUrl, time, appkey;
		double latitude, longitude;
		boolean enable;
	}

	/** One uploaded paper score with its answers, as the app sends and reads it. */
	static class Score {
		String id, uid, localID, paperViewID, siteCourseID, autoScore, paperScore, spendTime, centerID, createTime;
		JsonArray answers;
	}

	/** uid -> last position */
	static final Map<String, Location> locations = new LinkedHashMap<String, Location>();
	/** server score id -> score */
	static final Map<String, Score> scores = new LinkedHashMap<String, Score>();
	/** deviceid -> seconds of use reported */
	static final Map<String, Long> useTime = new LinkedHashMap<String, Long>();
	private static long nextScoreID = FIRST_SCORE_ID;

	private Sync() {
	}

	/** Registers the sync routes; call after Course.install (the users are the course users). */
	public static synchronized void install(Backend backend) throws IOException {
		synchronized (Course.data) {
			locations.clear();
			scores.clear();
			useTime.clear();
			nextScoreID = FIRST_SCORE_ID;
		}
		backend.route(path("locationapi", "UPDATE_LOCATION"), Sync::updateLocation);
		backend.route(path("examapi", "EXAM_QZ_PAPERSCORESUBMIT_INTERFACE"), Sync::submitScores);
		backend.route(path("examapi", "EXAM_QZ_SYNPAPERSCOREBATCH_INTERFACE"), Sync::scoreBatch);
		backend.route(Member.ANALYSIS_HOST + "/analysisApi/uploadUseTime.shtm", Sync::uploadUseTime);
	}

	// ---- hooks for the other areas' handlers (nearby learners, exam records) and for tests ----

	/** The users whose position is known, newest report first. */
	static List<Location> locations() {
		synchronized (Course.data) {
			List<Location> out = new ArrayList<Location>(locations.values());
			out.sort((a, b) -> b.time.compareTo(a.time));
			return out;
		}
	}

	/** A user's uploaded scores, of one course when courseID is given. */
	static List<Score> scoresOf(String uid, String courseID) {
		List<Score> out = new ArrayList<Score>();
		synchronized (Course.data) {
			for (Score s : scores.values()) {
				if (s.uid.equals(uid) && (courseID == null || courseID.isEmpty() || s.siteCourseID.equals(courseID))) {
					out.add(s);
				}
			}
		}
		return out;
	}

	// ---- endpoints ----

	/**
	 * Position update: uid, username, fullname, iconUrl, latitude, longitude (two decimals), time,
	 * enable ("1" visible to nearby learners), appkey; signed uid+latitude+longitude+time+KEY1.
	 */
	static String updateLocation(Backend.Call call) {
		if (!Course.signed(call, "pkey", "PERSONAL_KEY1", "uid", "latitude", "longitude", "time")) {
			return fail(BAD_SIGN);
		}
		double latitude, longitude;
		try {
			latitude = Double.parseDouble(nz(call.get("latitude")).replace(',', '.'));
			longitude = Double.parseDouble(nz(call.get("longitude")).replace(',', '.'));
		} catch (NumberFormatException e) {
			return fail(BAD_PARAM);
		}
		if (Math.abs(latitude) > 90 || Math.abs(longitude) > 180 || nz(call.get("time")).isEmpty()) {
			return fail(BAD_PARAM);
		}
		String uid = call.get("uid");
		synchronized (Course.data) {
			if (Course.data.user(uid) == null) {
				return fail(LOGGED_OUT);
			}
			Location l = new Location();
			l.uid = uid;
			l.username = nz(call.get("username"));
			l.fullname = nz(call.get("fullname"));
			l.iconUrl = nz(call.get("iconUrl"));
			l.latitude = latitude;
			l.longitude = longitude;
			l.time = call.get("time");
			l.enable = "1".equals(call.get("enable"));
			l.appkey = nz(call.get("appkey"));
			locations.put(uid, l);
		}
		return GSON.toJson(ok());
	}

	/**
	 * Score upload: userID, time (yyyy-MM-dd), platformSource, paperScores =
	 * {"paperScores":[{paperScoreID, paperViewID, siteCourseID, autoScore, lastScore, paperScore,
	 * spendTime, centerID, createTime, userID, answers:[{questionID, userAnswer, userScore}]}]};
	 * signed userID+time+KEY4. Scores of a non-numeric course are skipped. Each stored score gets a
	 * server id, answered as result[{paperNewScoreID, paperOldScoreID}]; the same local score sent
	 * again keeps its id. Its answers count as done questions of the course (score above 0 right).
	 */
	static String submitScores(Backend.Call call) {
		if (!Course.signed(call, "pkey", "PERSONAL_KEY4", "userID", "time")) {
			return fail(BAD_SIGN);
		}
		JsonArray items;
		try {
			items = JsonParser.parseString(nz(call.get("paperScores"))).getAsJsonObject().getAsJsonArray("paperScores");
		} catch (RuntimeException e) {
			return fail(BAD_PARAM);
		}
		if (items == null) {
			return fail(BAD_PARAM);
		}
		String uid = call.get("userID");
		JsonArray result = new JsonArray();
		synchronized (Course.data) {
			if (Course.data.user(uid) == null) {
				return fail(LOGGED_OUT);
			}
			for (JsonElement e : items) {
				if (!e.isJsonObject()) {
					continue;
				}
				JsonObject item = e.getAsJsonObject();
				String localID = str(item, "paperScoreID");
				String paperViewID = str(item, "paperViewID");
				String courseID = str(item, "siteCourseID");
				if (localID.isEmpty() || paperViewID.isEmpty() || !courseID.matches("[0-9]+")) {
					continue;
				}
				Score s = find(uid, localID, paperViewID, str(item, "createTime"));
				if (s == null) {
					s = new Score();
					s.id = String.valueOf(nextScoreID++);
					s.uid = uid;
					s.localID = localID;
					s.paperViewID = paperViewID;
					s.siteCourseID = courseID;
					s.autoScore = str(item, "autoScore");
					s.paperScore = str(item, "paperScore");
					s.spendTime = str(item, "spendTime");
					s.centerID = str(item, "centerID");
					s.createTime = str(item, "createTime");
					s.answers = answers(item);
					scores.put(s.id, s);
					for (JsonElement a : s.answers) {
						JsonObject answer = a.getAsJsonObject();
						Course.questionDone(uid, courseID, str(answer, "questionID"), number(str(answer, "userScore")) > 0);
					}
				}
				JsonObject pair = new JsonObject();
				pair.addProperty("paperNewScoreID", s.id);
				pair.addProperty("paperOldScoreID", localID);
				result.add(pair);
			}
		}
		JsonObject out = ok();
		out.add("result", result);
		return GSON.toJson(out);
	}

	/**
	 * Score download: the user's uploaded scores (of courseID when given) that the device does not
	 * hold yet (paperScoreIDs, comma-separated server ids); signed userID+time+KEY3.
	 */
	static String scoreBatch(Backend.Call call) {
		if (!Course.signed(call, "pkey", "PERSONAL_KEY3", "userID", "time")) {
			return fail(BAD_SIGN);
		}
		String uid = call.get("userID");
		Set<String> held = new HashSet<String>(Arrays.asList(nz(call.get("paperScoreIDs")).split(",")));
		JsonArray list = new JsonArray();
		synchronized (Course.data) {
			if (Course.data.user(uid) == null) {
				return fail(LOGGED_OUT);
			}
			for (Score s : scoresOf(uid, call.get("courseID"))) {
				if (held.contains(s.id)) {
					continue;
				}
				JsonObject o = new JsonObject();
				o.addProperty("paperScoreID", s.id);
				o.addProperty("paperViewID", s.paperViewID);
				o.addProperty("siteCourseID", s.siteCourseID);
				o.addProperty("autoScore", s.autoScore);
				o.addProperty("paperScore", s.paperScore);
				o.addProperty("spendTime", s.spendTime);
				o.addProperty("centerID", s.centerID);
				o.addProperty("createTime", s.createTime);
				o.add("answers", s.answers.deepCopy());
				list.add(o);
			}
		}
		JsonObject out = ok();
		out.add("paperScores", list);
		return GSON.toJson(out);
	}

	/**
	 * App use time (frame RequestType.REQUEST_USEITME): deviceid, appkey, totaltime (seconds since
	 * the last report), platformSource; signed time+key. Adds up per device.
	 */
	static String uploadUseTime(Backend.Call call) {
		if (!Course.md5(nz(call.get("time")) + ANALYSIS_PERSONAL_KEY).equals(call.get("pkey"))) {
			return fail(BAD_SIGN);
		}
		String device = nz(call.get("deviceid"));
		long seconds;
		try {
			seconds = Long.parseLong(nz(call.get("totaltime")).trim());
		} catch (NumberFormatException e) {
			return fail(BAD_PARAM);
		}
		if (device.isEmpty() || seconds < 0) {
			return fail(BAD_PARAM);
		}
		synchronized (Course.data) {
			useTime.merge(device, seconds, Long::sum);
		}
		return GSON.toJson(ok());
	}

	// ---- helpers ----

	private static Score find(String uid, String localID, String paperViewID, String createTime) {
		for (Score s : scores.values()) {
			if (s.uid.equals(uid) && s.localID.equals(localID) && s.paperViewID.equals(paperViewID)
					&& s.createTime.equals(createTime)) {
				return s;
			}
		}
		return null;
	}

	/** The answers kept as the app reads them back: questionID, userAnswer, userScore. */
	private static JsonArray answers(JsonObject item) {
		JsonArray out = new JsonArray();
		JsonElement list = item.get("answers");
		if (list == null || !list.isJsonArray()) {
			return out;
		}
		for (JsonElement e : list.getAsJsonArray()) {
			if (!e.isJsonObject() || str(e.getAsJsonObject(), "questionID").isEmpty()) {
				continue;
			}
			JsonObject a = new JsonObject();
			a.addProperty("questionID", str(e.getAsJsonObject(), "questionID"));
			a.addProperty("userAnswer", str(e.getAsJsonObject(), "userAnswer"));
			a.addProperty("userScore", str(e.getAsJsonObject(), "userScore"));
			out.add(a);
		}
		return out;
	}

	private static double number(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}
}
