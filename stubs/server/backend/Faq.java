package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replaces the questions-and-answers servers (faqapi, and the board list on courseapi): my
 * questions, the questions on one exam item, boards, categories, chapters and the question-number
 * check, voice support, the free-question count, saving a question (course, exam item or a
 * follow-up in a topic), rating an answer, the view count, and picture and voice uploads.
 * Questions are kept in memory from the seed in stubs/data/faq. The app signs with its site key,
 * which is null for this app's domain, so signatures are MD5 of the fields and "null"; a wrong one
 * gets code -2.
 */
public final class Faq {
	/** PersonKeyUtil.getPersonKey() for the configured domain. */
	private static final String PERSON_KEY = "null";
	private static final String TIME = "yyyy-MM-dd HH:mm:ss";

	static JsonObject boards;
	static List<JsonObject> questions;
	/** Views and ratings by faqID. */
	public static final Map<Integer, Integer> views = new HashMap<Integer, Integer>();
	public static final Map<Integer, Integer> scores = new HashMap<Integer, Integer>();
	private static int nextID = 1000;
	/** While set, saving a question fails as if the server were down (only tests set it). */
	public static volatile boolean down;
	static JsonObject dayTest;
	/** Daily answers by practiceID (subject:date), then by uid: answer, isRight, createTime. */
	static final Map<String, Map<String, JsonObject>> dayAnswers = new HashMap<String, Map<String, JsonObject>>();

	private Faq() {
	}

	public static synchronized void install(Backend backend) throws IOException {
		reset();
		// the seed's media: a voice clip (AMR header) and a 2x2 grey BMP, both plain ASCII bytes
		backend.route(Course.path("faqapi", null) + "/media/v502.amr", call -> "#!AMR\n<voice>");
		backend.route(Course.path("faqapi", null) + "/media/p503.bmp", call -> new String(new char[] { 'B', 'M', 70, 0, 0, 0,
				0, 0, 0, 0, 54, 0, 0, 0, 40, 0, 0, 0, 2, 0, 0, 0, 2, 0, 0, 0, 1, 0, 24, 0, 0, 0, 0, 0, 16, 0, 0, 0, 0x13,
				0x0B, 0, 0, 0x13, 0x0B, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }) + "@@@@@@@@@@@@@@@@");
		backend.route(Course.path("faqapi", "FAQ_COURSE_QUELIST_INTERFACE"), Faq::myQuestions);
		backend.route(Course.path("faqapi", "FAQ_GET_QUELIST_BYID_INTERFACE"), Faq::itemQuestions);
		backend.route(Course.path("faqapi", "FAQ_GET_ESSENTIAL_BY_SUBJECTID"), Faq::essence);
		backend.route(Course.path("courseapi", "FAQ_COURSE_BOARD_INTERFACE"), Faq::boards);
		backend.route(Course.path("faqapi", "FAQ_COURSE_CATEGORY_LIST_INTERFACE"), Faq::categories);
		backend.route(Course.path("faqapi", "FAQ_COURSE_CATEGORY_CHAPTER_INTERFACE"), Faq::chapters);
		backend.route(Course.path("faqapi", "FAQ_COURSE_CATEGORY_CHECK_NUMNER_INTERFACE"), Faq::checkNumber);
		backend.route(Course.path("faqapi", "FAQ_IF_SUPPORT_VOICE_INTERFACE"), Faq::supportVoice);
		backend.route(Course.path("faqapi", "FAQ_FREE_CONUNT"), Faq::freeCount);
		backend.route(Course.path("faqapi", "FAQ_SAVE_FAQ_INTERFACE"), call -> save(call, false));
		backend.route(Course.path("faqapi", "FAQ_SAVE_QUESTION_FAQ_INTERFACE"), call -> save(call, true));
		backend.route(Course.path("faqapi", "FAQ_SAVE_SCORE_INTERFACE"), Faq::score);
		backend.route(Course.path("faqapi", "FAQ_UPD_FAQLIST_INTERFACE"), Faq::view);
		backend.route(Course.path("faqapi", "DAYTEST_GETQUESTIONANDOPTIONS_INTERFACE"), Faq::dayQuestion);
		backend.route(Course.path("faqapi", "DAYTEST_SAVEANSWER_INTERFACE"), Faq::dayAnswer);
		backend.route(Course.path("faqapi", "DAYTEST_GETCALENDARINFO_INTERFACE"), Faq::dayCalendar);
	}

	/** Loads the seed again and forgets answers, ratings and views (tests start from it). */
	public static synchronized void reset() throws IOException {
		boards = read("boards.json");
		dayTest = read("daytest.json");
		questions = new ArrayList<JsonObject>();
		String base = Course.config.getProperty("faqapi").trim();
		for (JsonElement q : read("questions.json").getAsJsonArray("questions")) {
			JsonObject question = q.getAsJsonObject();
			question.addProperty("content", Course.str(question, "content").replace("{faqapi}", base));
			questions.add(question);
		}
		views.clear();
		scores.clear();
		dayAnswers.clear();
		down = false;
	}

	private static JsonObject read(String name) throws IOException {
		return JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/data/faq", name)),
				StandardCharsets.UTF_8)).getAsJsonObject();
	}

	private static boolean signed(Backend.Call call, String... fields) {
		StringBuilder plain = new StringBuilder();
		for (String field : fields) {
			plain.append(Course.nz(call.get(field)));
		}
		return Course.md5(plain.append(PERSON_KEY).toString()).equals(call.get("pkey"));
	}

	private static JsonObject board(String boardID) {
		for (JsonElement b : boards.getAsJsonArray("boards")) {
			if (Course.str(b.getAsJsonObject(), "boardID").equals(boardID)) {
				return b.getAsJsonObject();
			}
		}
		return null;
	}

	private static JsonObject category(String categoryID) {
		for (JsonElement b : boards.getAsJsonArray("boards")) {
			for (JsonElement c : b.getAsJsonObject().getAsJsonArray("categories")) {
				if (Course.str(c.getAsJsonObject(), "categoryID").equals(categoryID)) {
					return c.getAsJsonObject();
				}
			}
		}
		return null;
	}

	/** A question as the lists send it: the stored fields plus the board name. */
	private static JsonObject answer(JsonObject q) {
		JsonObject out = q.deepCopy();
		JsonObject board = board(Course.str(q, "boardID"));
		out.addProperty("boardName", board == null ? "" : Course.str(board, "boardName"));
		return out;
	}

	private static String list(String name, List<JsonObject> found) {
		JsonObject out = Course.ok();
		JsonArray array = new JsonArray();
		for (JsonObject q : found) {
			array.add(answer(q));
		}
		out.add(name, array);
		return Course.GSON.toJson(out);
	}

	/** My questions, newest first; with updateTime only those asked or answered since then. */
	static synchronized String myQuestions(Backend.Call call) {
		if (!signed(call, "uid", "courseID", "ptime")) {
			return Course.fail(Course.BAD_SIGN);
		}
		String since = Course.nz(call.get("updateTime"));
		int count = Integer.parseInt(Course.nz(call.get("count")).isEmpty() ? "20" : call.get("count"));
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (int i = questions.size() - 1; i >= 0 && found.size() < count; i--) {
			JsonObject q = questions.get(i);
			if (Course.str(q, "uid").equals(call.get("uid")) && (Course.str(q, "createTime").compareTo(since) >= 0
					|| Course.str(q, "answerTime").compareTo(since) >= 0)) {
				found.add(q);
			}
		}
		return list("myQueList", found);
	}

	/** Everyone's questions on one exam item (QNo) of a course, essence first. */
	static synchronized String itemQuestions(Backend.Call call) {
		if (!signed(call, "siteCourseID", "QNo", "ptime")) {
			return Course.fail(Course.BAD_SIGN);
		}
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject q : questions) {
			if (Course.str(q, "boardID").equals(call.get("siteCourseID"))
					&& Course.str(q, "questionID").equals(Course.nz(call.get("QNo")))) {
				found.add(q);
			}
		}
		found.sort((a, b) -> Course.str(b, "essential").compareTo(Course.str(a, "essential")));
		return list("queList", found.subList(0, Math.min(found.size(), Integer.parseInt(call.get("count")))));
	}

	/** The essence of a subject (board): every floor of the topics marked essential, by window. */
	static synchronized String essence(Backend.Call call) {
		if (!signed(call, "subjectID", "startIndex", "endIndex", "time")) {
			return Course.fail(Course.BAD_SIGN);
		}
		List<String> topics = new ArrayList<String>();
		for (JsonObject q : questions) {
			if (Course.str(q, "boardID").equals(call.get("subjectID")) && "1".equals(Course.str(q, "essential"))) {
				topics.add(Course.str(q, "topicID"));
			}
		}
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject q : questions) {
			if (topics.contains(Course.str(q, "topicID"))) {
				found.add(q);
			}
		}
		int start = Math.min(found.size(), Integer.parseInt(call.get("startIndex")));
		return list("essentialList", found.subList(start, Math.min(found.size(), Integer.parseInt(call.get("endIndex")))));
	}

	static synchronized String boards(Backend.Call call) {
		if (!signed(call, "uid", "time")) {
			return Course.fail(Course.BAD_SIGN);
		}
		JsonObject out = Course.ok();
		JsonArray result = new JsonArray();
		for (JsonElement b : boards.getAsJsonArray("boards")) {
			if (b.getAsJsonObject().getAsJsonArray("users").contains(new com.google.gson.JsonPrimitive(call.get("uid")))) {
				JsonObject board = new JsonObject();
				board.add("boardID", b.getAsJsonObject().get("boardID"));
				board.add("boardName", b.getAsJsonObject().get("boardName"));
				result.add(board);
			}
		}
		out.add("result", result);
		return Course.GSON.toJson(out);
	}

	static synchronized String categories(Backend.Call call) {
		JsonObject board = board(Course.nz(call.get("boardID")));
		if (board == null) {
			return Course.fail(Course.BAD_PARAM);
		}
		JsonObject out = Course.ok();
		JsonArray list = new JsonArray();
		for (JsonElement c : board.getAsJsonArray("categories")) {
			JsonObject category = c.getAsJsonObject().deepCopy();
			category.remove("chapters");
			category.remove("questionIDs");
			category.add("boardID", board.get("boardID"));
			list.add(category);
		}
		out.add("myQueList", list);
		return Course.GSON.toJson(out);
	}

	/** A category with chapters answers its chapters (mode 0); one without answers code 0. */
	static synchronized String chapters(Backend.Call call) {
		JsonObject category = category(Course.nz(call.get("categoryID")));
		if (category == null || category.getAsJsonArray("chapters").size() == 0) {
			return Course.fail("0");
		}
		JsonObject out = Course.ok();
		JsonObject mode = new JsonObject();
		mode.add("categoryID", category.get("categoryID"));
		mode.add("categoryName", category.get("categoryName"));
		mode.addProperty("modeID", 1);
		mode.addProperty("modeName", "章节");
		mode.addProperty("modeDesc", "请选择章节并填写页码和题号");
		mode.addProperty("modeView", 0);
		JsonArray modes = new JsonArray();
		modes.add(mode);
		out.add("faqInfoList", modes);
		out.add("chapterInfoList", category.getAsJsonArray("chapters"));
		return Course.GSON.toJson(out);
	}

	static synchronized String checkNumber(Backend.Call call) {
		for (JsonElement b : boards.getAsJsonArray("boards")) {
			for (JsonElement c : b.getAsJsonObject().getAsJsonArray("categories")) {
				JsonObject category = c.getAsJsonObject();
				if (Course.str(category, "listID").equals(call.get("listID")) && category.getAsJsonArray("questionIDs")
						.contains(new com.google.gson.JsonPrimitive(Course.nz(call.get("questionID"))))) {
					return Course.GSON.toJson(Course.ok());
				}
			}
		}
		return Course.fail("0");
	}

	static synchronized String supportVoice(Backend.Call call) {
		JsonObject board = board(Course.nz(call.get("boardID")));
		if (board == null) {
			return Course.fail(Course.BAD_PARAM);
		}
		JsonObject out = Course.ok();
		JsonObject value = new JsonObject();
		value.add("isVoice", board.get("voice"));
		out.add("resultValue", value);
		return Course.GSON.toJson(out);
	}

	/** Free questions left: the allowance less the questions the user has asked. */
	static synchronized String freeCount(Backend.Call call) {
		if (!signed(call, "uid", "time")) {
			return Course.fail(Course.BAD_SIGN);
		}
		JsonObject out = Course.ok();
		out.addProperty("faqCnt", Math.max(0, boards.get("freeCount").getAsInt() - asked(call.get("uid"))));
		return Course.GSON.toJson(out);
	}

	private static int asked(String uid) {
		int asked = 0;
		for (JsonObject q : questions) {
			if (Course.str(q, "uid").equals(uid)) {
				asked++;
			}
		}
		return asked;
	}

	/**
	 * Saves a question. A course question names its board and category, an exam-item question
	 * (item) its course and QNo; a topicID adds a floor to that topic. Empty content is refused.
	 */
	static synchronized String save(Backend.Call call, boolean item) {
		if (down) {
			throw new IllegalStateException("faq server down");
		}
		boolean signed = item ? signed(call, "uid", "siteCourseID", "QNo", "categoryID", "ptime")
				: signed(call, "time") || signed(call, "uid", "time");
		if (!signed) {
			return Course.fail(Course.BAD_SIGN);
		}
		if (Course.nz(call.get("content")).trim().isEmpty() || Course.nz(call.get("uid")).isEmpty()) {
			return Course.fail(Course.BAD_PARAM);
		}
		String boardID = Course.nz(call.get(item ? "siteCourseID" : "boardID"));
		if (!item && (board(boardID) == null || category(Course.nz(call.get("categoryID"))) == null)) {
			return Course.fail(Course.BAD_PARAM);
		}
		JsonObject q = new JsonObject();
		int id = ++nextID;
		String topic = Course.nz(call.get("topicID"));
		int floor = 1;
		JsonObject first = null;
		for (JsonObject other : questions) {
			if (!topic.isEmpty() && Course.str(other, "topicID").equals(topic)) {
				floor++;
				first = first == null ? other : first;
			}
		}
		if (first == null) {
			topic = String.valueOf(id);
		}
		q.addProperty("faqID", id);
		q.addProperty("uid", call.get("uid"));
		q.addProperty("boardID", first != null ? Course.str(first, "boardID") : boardID);
		q.addProperty("categoryID", first != null ? Course.str(first, "categoryID") : Course.nz(call.get("categoryID")));
		q.addProperty("majorID", first != null ? Course.str(first, "majorID") : Course.nz(call.get("majorID")));
		q.addProperty("topicID", topic);
		q.addProperty("faqfloor", String.valueOf(floor));
		q.addProperty("title", Course.nz(call.get("title")));
		q.addProperty("content", call.get("content"));
		q.addProperty("createTime", new SimpleDateFormat(TIME).format(new Date()));
		q.addProperty("questionID", first != null ? Course.str(first, "questionID") : item ? call.get("QNo") : "");
		q.addProperty("questionContext", first != null ? Course.str(first, "questionContext") : "");
		q.addProperty("faqFlag", item || (first != null && "0".equals(Course.str(first, "faqFlag"))) ? "0" : "1");
		q.addProperty("essential", "0");
		q.addProperty("source", item ? "2" : "1");
		q.addProperty("isAnswer", 0);
		for (String where : new String[] { "chapterNum", "pageNum", "questionNum" }) {
			q.addProperty(where, Course.nz(call.get(where)));
		}
		questions.add(q);
		JsonObject out = Course.ok();
		out.addProperty("faqID", String.valueOf(id));
		out.addProperty("createTime", Course.str(q, "createTime"));
		out.addProperty("topicID", topic);
		return Course.GSON.toJson(out);
	}

	/** A teacher answers a question (tests stand in for the teacher). */
	public static synchronized void answer(int faqID, String text) {
		for (JsonObject q : questions) {
			if (q.get("faqID").getAsInt() == faqID) {
				q.addProperty("isAnswer", 1);
				q.addProperty("answer", text);
				q.addProperty("answerTime", new SimpleDateFormat(TIME).format(new Date()));
				q.addProperty("answererName", "王老师");
			}
		}
	}

	/** The stored question whose content starts with the given text, or null. */
	public static synchronized JsonObject find(String content) {
		for (JsonObject q : questions) {
			if (Course.str(q, "content").startsWith(content)) {
				return q.deepCopy();
			}
		}
		return null;
	}

	static synchronized String score(Backend.Call call) {
		if (!signed(call, "time")) {
			return Course.fail(Course.BAD_SIGN);
		}
		int faqID = Integer.parseInt(call.get("faqID"));
		for (JsonObject q : questions) {
			if (q.get("faqID").getAsInt() == faqID && q.get("isAnswer").getAsInt() == 1
					&& Course.str(q, "uid").equals(call.get("uid"))) {
				scores.put(faqID, Integer.parseInt(call.get("score")));
				JsonObject out = Course.ok();
				out.addProperty("updateTime", new SimpleDateFormat(TIME).format(new Date()));
				return Course.GSON.toJson(out);
			}
		}
		JsonObject out = new JsonObject();
		out.addProperty("msg", "只能评价自己问题的回答");
		return Course.GSON.toJson(out);
	}

	/** Counts a view of each question named in faqStr ({"id":""}). */
	static synchronized String view(Backend.Call call) {
		if (!signed(call, "time")) {
			return Course.fail(Course.BAD_SIGN);
		}
		// the app encodes faqStr once more than the query does
		String faqStr = java.net.URLDecoder.decode(call.get("faqStr"), StandardCharsets.UTF_8);
		for (String id : JsonParser.parseString(faqStr).getAsJsonObject().keySet()) {
			views.merge(Integer.parseInt(id), 1, Integer::sum);
		}
		return Course.GSON.toJson(Course.ok());
	}

	// ---- daily question ----

	/** The question of a subject's day, or null when there is none (before start, after today). */
	private static JsonObject dayQuestion(String subjectID, LocalDate date) {
		JsonArray list = dayTest.getAsJsonObject("subjects").getAsJsonArray(subjectID);
		LocalDate start = LocalDate.parse(Course.str(dayTest, "start"));
		if (list == null || date.isBefore(start) || date.isAfter(LocalDate.now())) {
			return null;
		}
		return list.get((int) (ChronoUnit.DAYS.between(start, date) % list.size())).getAsJsonObject();
	}

	private static Map<String, JsonObject> answersOf(String practiceID) {
		return dayAnswers.computeIfAbsent(practiceID, k -> new HashMap<String, JsonObject>());
	}

	/** A day's question (today when practiceDate is empty) with the user's answer and its statistics. */
	static synchronized String dayQuestion(Backend.Call call) {
		if (!signed(call, "uid", "subjectID", "practiceDate", "platformSource", "version", "time")) {
			return Course.fail(Course.BAD_SIGN);
		}
		String practiceDate = Course.nz(call.get("practiceDate"));
		LocalDate date = practiceDate.isEmpty() ? LocalDate.now() : LocalDate.parse(practiceDate);
		JsonObject q = dayQuestion(call.get("subjectID"), date);
		JsonObject out = new JsonObject();
		out.addProperty("practiceDate", date.toString());
		if (q == null) {
			out.addProperty("code", "2");
			return Course.GSON.toJson(out);
		}
		String practiceID = call.get("subjectID") + ":" + date;
		Map<String, JsonObject> answers = answersOf(practiceID);
		int right = 0;
		for (JsonObject a : answers.values()) {
			right += Course.str(a, "isRight").equals("1") ? 1 : 0;
		}
		JsonObject mine = answers.get(call.get("uid"));
		JsonObject info = new JsonObject();
		info.add("content", q.get("content"));
		info.addProperty("practiceID", practiceID);
		info.add("quesType", q.get("quesType"));
		info.add("questionID", q.get("questionID"));
		info.add("rightAnswer", q.get("rightAnswer"));
		info.add("analysis", q.get("analysis"));
		info.addProperty("totalCount", String.valueOf(answers.size()));
		info.addProperty("rightPercent", String.valueOf(answers.isEmpty() ? 0 : right * 100 / answers.size()));
		info.addProperty("parentID", "");
		info.addProperty("userAnswer", mine == null ? "" : Course.str(mine, "answer"));
		JsonArray infos = new JsonArray();
		infos.add(info);
		JsonArray options = new JsonArray();
		JsonArray given = q.getAsJsonArray("options");
		for (int i = 0; i < given.size(); i++) {
			JsonObject option = given.get(i).getAsJsonObject().deepCopy();
			option.add("questionID", q.get("questionID"));
			option.addProperty("sequence", i);
			options.add(option);
		}
		out.addProperty("code", Course.OK);
		out.addProperty("done", mine != null);
		out.add("questionInfoList", infos);
		out.add("questionOptionList", options);
		return Course.GSON.toJson(out);
	}

	/** Records a user's first answer to a day's question; a right one earns gold. */
	static synchronized String dayAnswer(Backend.Call call) {
		if (!signed(call, "uid", "questionID", "practiceID", "platformSource", "version", "time")) {
			return Course.fail(Course.BAD_SIGN);
		}
		String[] practice = Course.nz(call.get("practiceID")).split(":");
		JsonObject q = practice.length == 2 ? dayQuestion(practice[0], LocalDate.parse(practice[1])) : null;
		if (q == null || !Course.str(q, "questionID").equals(call.get("questionID"))) {
			return Course.fail(Course.BAD_PARAM);
		}
		Map<String, JsonObject> answers = answersOf(call.get("practiceID"));
		if (answers.containsKey(call.get("uid"))) {
			JsonObject out = new JsonObject();
			out.addProperty("code", "0");
			out.addProperty("msg", "这道题已经回答过了");
			return Course.GSON.toJson(out);
		}
		boolean right = Course.str(q, "rightAnswer").equals(call.get("userAnswer"));
		JsonObject answer = new JsonObject();
		answer.addProperty("answer", call.get("userAnswer"));
		answer.addProperty("isRight", right ? "1" : "0");
		answer.addProperty("createTime", practice[1] + " " + new SimpleDateFormat("HH:mm:ss").format(new Date()));
		answer.addProperty("subjectID", practice[0]);
		answers.put(call.get("uid"), answer);
		JsonObject out = Course.ok();
		out.addProperty("gold", right ? dayTest.get("gold").getAsInt() : 0);
		return Course.GSON.toJson(out);
	}

	/** The user's daily answers of a subject between startDate and endDate. */
	static synchronized String dayCalendar(Backend.Call call) {
		if (!signed(call, "uid", "subjectID", "platformSource", "version", "time")) {
			return Course.fail(Course.BAD_SIGN);
		}
		JsonArray days = new JsonArray();
		for (Map<String, JsonObject> answers : dayAnswers.values()) {
			JsonObject a = answers.get(call.get("uid"));
			String date = a == null ? "" : Course.str(a, "createTime").substring(0, 10);
			if (a != null && Course.str(a, "subjectID").equals(call.get("subjectID"))
					&& date.compareTo(Course.nz(call.get("startDate"))) >= 0
					&& date.compareTo(Course.nz(call.get("endDate"))) <= 0) {
				JsonObject day = new JsonObject();
				day.add("isRight", a.get("isRight"));
				day.add("createTime", a.get("createTime"));
				day.addProperty("userID", call.get("uid"));
				days.add(day);
			}
		}
		JsonObject out = Course.ok();
		out.add("calendarInfo", days);
		return Course.GSON.toJson(out);
	}
}
