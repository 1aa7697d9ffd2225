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
import static backend.Course.tag;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Replaces the exercise-bank servers (examapi): the centers of a course, the papers and paper
 * parts of a center (XML, as CenterRequest, PaperRequest and Parser read them), all questions of a
 * paper with their options and paper links (JSON), favourites (save, delete), uploaded mistakes and
 * the scoring of papers sent for server scoring. Everything is computed from the seed bank in
 * stubs/data/exam and kept in memory. Signatures are recomputed as the app builds them for its
 * domain (PERSONAL_KEY4 forms; the user-scoped calls of ExamParamBuilder use
 * MD5(userID + time + PERSONAL_KEY3)); a wrong one gets -2, an unknown user -9.
 */
public final class Exam {

	static class Center {
		String centerID, courseID, centerName, centerYear, sequence;
	}

	static class Paper {
		String paperID, paperViewID, centerID, paperName, paperViewName, chapterID, sequence;
	}

	static class Part {
		String partID, paperID, partName, sequence;
	}

	static class Point {
		String pointID, pointName, sequence;
	}

	static class Chapter {
		String chapterID, courseID, chapterName, sequence;
		List<Point> points;
	}

	static class Question {
		String questionID, paperID, partID, sequence, parentID, pointID, score, splitScore, content, answer, analysis;
		int quesTypeID;
		List<List<String>> options;
	}

	static class Bank {
		List<Center> centers;
		List<Paper> papers;
		List<Part> parts;
		List<Chapter> chapters;
		List<Question> questions;
	}

	/** One stored mistake or favourite of a user. */
	static class Mark {
		String uid, questionID, siteCourseID, userAnswer;
	}

	static Bank bank;
	/** Self-help papers made so far (their ids count on from it). */
	static int practices;
	/** uid -> question id -> favourite */
	static final Map<String, Map<String, Mark>> favorites = new LinkedHashMap<String, Map<String, Mark>>();
	/** uid -> question id -> last wrong answer */
	static final Map<String, Map<String, Mark>> errors = new LinkedHashMap<String, Map<String, Mark>>();

	private Exam() {
	}

	/** Loads the bank and registers the exercise routes; call after Course.install. */
	public static synchronized void install(Backend backend) throws IOException {
		String json = new String(Files.readAllBytes(Paths.get("stubs/data/exam/bank.json")), StandardCharsets.UTF_8);
		synchronized (Course.data) {
			bank = GSON.fromJson(json, Bank.class);
			favorites.clear();
			errors.clear();
			practices = 0;
		}
		backend.route(path("examapi", "EXAM_QZ_CENTER_INTERFACE"), Exam::centers);
		backend.route(path("examapi", "EXAM_QZ_PAPER_INTERFACE"), Exam::papers);
		backend.route(path("examapi", "EXAM_QZ_PAPERPART_INTERFACE"), Exam::parts);
		backend.route(path("examapi", "EXAM_QZ_PAPERQUESTIONALLINFOS_INTERFACE"), Exam::questions);
		backend.route(path("examapi", "EXAM_QZ_SAVE_FAV_QUESTIONS"), call -> favorite(call, true));
		backend.route(path("examapi", "EXAM_QZ_DELETE_FAV_QUESTIONS"), call -> favorite(call, false));
		backend.route(path("examapi", "EXAM_QZ_SAVE_ERROR_QUESTIONS"), Exam::saveErrors);
		backend.route(path("examapi", "EXAM_QZ_SUBMIT_PAPER_INTERFACE"), Exam::submitPaper);
		backend.route(path("examapi", "EXAM_GET_USER_LOG_PAPERSCORE"), Exam::records);
		backend.route(path("examapi", "EXAM_GET_SELF_HELP_PRACTICE"), Exam::selfHelp);
		backend.route(path("examapi", "EXAM_NEW_GET_MY_ERROR_QUESTIONS"), call -> points(call, errors));
		backend.route(path("examapi", "EXAM_NEW_GET_MY_FAVORITE"), call -> points(call, favorites));
		backend.route(path("examapi", "EXAM_QZ_GET_MYERRORQUES_BY_POINT"), call -> marked(call, errors, "pointID"));
		backend.route(path("examapi", "EXAM_QZ_GET_QUESTION_BY_POINTID"), call -> marked(call, favorites, "pointID"));
		backend.route(path("examapi", "EXAM_QZ_GET_MYERRORQUES_BY_SITECOURSE"), call -> marked(call, errors, "siteCourseID"));
		backend.route(path("examapi", "EXAM_QZ_GET_QUESTION_BY_SITECOURSEID"), call -> marked(call, favorites, "siteCourseID"));
		backend.route(path("examapi", "EXAM_GET_QUESTION_BY_EDUSUBJECTID"),
				call -> marked(call, "2".equals(call.get("kind")) ? errors : favorites, "eduSubjectID"));
	}

	// ---- hooks for tests ----

	/** The question ids of a user's uploaded mistakes, in upload order. */
	public static List<String> errorsOf(String uid) {
		synchronized (Course.data) {
			Map<String, Mark> marks = errors.get(uid);
			return marks == null ? new ArrayList<String>() : new ArrayList<String>(marks.keySet());
		}
	}

	/** Forgets the user's mistakes and favourites. */
	public static void forget(String uid) {
		synchronized (Course.data) {
			errors.remove(uid);
			favorites.remove(uid);
		}
	}

	/** Records a mistake (with the wrong answer) or, answer null, a favourite of the user. */
	public static void mark(String uid, String questionID, String wrongAnswer) {
		synchronized (Course.data) {
			Question q = question(questionID);
			(wrongAnswer == null ? favorites : errors).computeIfAbsent(uid, k -> new LinkedHashMap<String, Mark>())
					.put(questionID, mark(uid, q, "", wrongAnswer));
		}
	}

	/** The question ids of a user's favourites. */
	public static List<String> favoritesOf(String uid) {
		synchronized (Course.data) {
			Map<String, Mark> marks = favorites.get(uid);
			return marks == null ? new ArrayList<String>() : new ArrayList<String>(marks.keySet());
		}
	}

	// ---- endpoints ----

	/** Centers of courseID (XML); signed time+KEY4. */
	static String centers(Backend.Call call) {
		if (!Course.signed(call, "pkey", "PERSONAL_KEY4", "time")) {
			return fail(BAD_SIGN);
		}
		String courseID = nz(call.get("courseID"));
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><ret>");
		synchronized (Course.data) {
			for (Center c : bank.centers) {
				if (c.courseID.equals(courseID)) {
					xml.append("<Center>");
					tag(xml, "centerID", c.centerID);
					tag(xml, "centerName", c.centerName);
					tag(xml, "siteCourseID", c.courseID);
					tag(xml, "centerYear", c.centerYear);
					tag(xml, "centerType", "1");
					tag(xml, "openStatus", "1");
					tag(xml, "sequence", c.sequence);
					tag(xml, "provideUser", "");
					xml.append("</Center>");
				}
			}
		}
		return xml.append("</ret>").toString();
	}

	/** Open papers of centerID (XML) with their question counts; signed centerID+time+KEY4. */
	static String papers(Backend.Call call) {
		if (!Course.signed(call, "pkey", "PERSONAL_KEY4", "centerID", "time")) {
			return fail(BAD_SIGN);
		}
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><ret>");
		synchronized (Course.data) {
			for (Paper p : bank.papers) {
				if (p.centerID.equals(call.get("centerID"))) {
					xml.append("<Paper>");
					tag(xml, "paperID", p.paperID);
					tag(xml, "paperName", p.paperName);
					tag(xml, "paperViewID", p.paperViewID);
					tag(xml, "paperViewName", p.paperViewName);
					tag(xml, "paperOpenStatus", "1");
					tag(xml, "chapterID", p.chapterID);
					tag(xml, "sequence", p.sequence);
					tag(xml, "totalScore", trim(totalScore(p.paperID)));
					tag(xml, "quesNum", String.valueOf(answerable(p.paperID).size()));
					xml.append("</Paper>");
				}
			}
		}
		return xml.append("</ret>").toString();
	}

	/** Parts of every paper of centerID (XML); signed time+KEY4. */
	static String parts(Backend.Call call) {
		if (!Course.signed(call, "pkey", "PERSONAL_KEY4", "time")) {
			return fail(BAD_SIGN);
		}
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><ret>");
		synchronized (Course.data) {
			for (Part part : bank.parts) {
				Paper paper = paper(part.paperID, null);
				if (paper != null && paper.centerID.equals(call.get("centerID"))) {
					xml.append("<PaperPart>");
					tag(xml, "partID", part.partID);
					tag(xml, "paperID", part.paperID);
					tag(xml, "partName", part.partName);
					tag(xml, "sequence", part.sequence);
					tag(xml, "createTime", "2025-01-01 00:00:00");
					xml.append("</PaperPart>");
				}
			}
		}
		return xml.append("</ret>").toString();
	}

	/**
	 * All questions of paperViewID with options and paper links. The download service signs
	 * paperViewID+time+KEY4; the answering screen appends the user id, which is not sent, so
	 * every known user is tried.
	 */
	static String questions(Backend.Call call) {
		String plain = nz(call.get("paperViewID")) + nz(call.get("time")) + Course.config.getProperty("PERSONAL_KEY4");
		boolean signed = md5(plain).equals(call.get("pkey"));
		synchronized (Course.data) {
			for (String uid : Course.data.users.keySet()) {
				signed |= md5(plain + uid).equals(call.get("pkey"));
			}
			if (!signed) {
				return fail(BAD_SIGN);
			}
			Paper paper = paper(null, call.get("paperViewID"));
			if (paper == null) {
				return fail(BAD_PARAM);
			}
			JsonArray infos = new JsonArray();
			JsonArray options = new JsonArray();
			JsonArray links = new JsonArray();
			for (Question q : bank.questions) {
				if (q.paperID.equals(paper.paperID)) {
					addQuestion(infos, options, links, q, q.paperID, q.partID, q.parentID == null ? "0" : q.parentID, q.sequence);
				}
			}
			JsonObject out = ok();
			out.add("questionInfoList", infos);
			out.add("questionOptionList", options);
			out.add("paperQuestionList", links);
			return GSON.toJson(out);
		}
	}

	/** One question as Parser.parseQuestionResult reads it: its info, its options and its paper link. */
	private static void addQuestion(JsonArray infos, JsonArray options, JsonArray links, Question q, String paperID,
			String partID, String parentID, String sequence) {
		JsonObject info = new JsonObject();
		info.addProperty("questionID", q.questionID);
		info.addProperty("parentID", parentID);
		info.addProperty("quesTypeID", q.quesTypeID);
		info.addProperty("quesViewType", String.valueOf(q.quesTypeID));
		info.addProperty("content", q.content);
		info.addProperty("answer", q.answer);
		info.addProperty("analysis", q.analysis);
		info.addProperty("limitMinute", "0");
		info.addProperty("createTime", "2025-01-01 00:00:00");
		info.addProperty("score", q.score);
		info.addProperty("splitScore", q.splitScore);
		info.addProperty("status", "1");
		info.addProperty("creator", "bank");
		info.addProperty("modifyStatus", "0");
		infos.add(info);
		for (int i = 0; i < q.options.size(); i++) {
			JsonObject option = new JsonObject();
			option.addProperty("questionID", q.questionID);
			option.addProperty("quesValue", q.options.get(i).get(0));
			option.addProperty("quesOption", q.options.get(i).get(1));
			option.addProperty("sequence", String.valueOf(i + 1));
			options.add(option);
		}
		JsonObject link = new JsonObject();
		link.addProperty("questionID", q.questionID);
		link.addProperty("paperID", paperID);
		link.addProperty("partID", partID);
		link.addProperty("parentID", parentID);
		link.addProperty("limitMinute", "0");
		link.addProperty("score", q.score);
		link.addProperty("sequence", sequence);
		link.addProperty("createTime", "2025-01-01 00:00:00");
		link.addProperty("splitScore", q.splitScore);
		link.addProperty("creator", "bank");
		links.add(link);
	}

	/**
	 * Self-help practice of courseID. Without pointIDs: its chapters and knowledge points. With
	 * pointIDs (comma-separated), questionTypes ("1,2,3"; 5, indefinite, counts as multiple choice)
	 * and questionNum: a new paper of at most that many stand-alone questions of those points and
	 * types, as the paper questions endpoint answers, plus its paperID, paperViewID, paperName,
	 * partID and partName.
	 */
	static String selfHelp(Backend.Call call) {
		String uid = user(call);
		if (uid == null) {
			return fail(!userSigned(call) ? BAD_SIGN : LOGGED_OUT);
		}
		String courseID = nz(call.get("courseID"));
		JsonObject out = ok();
		synchronized (Course.data) {
			if (call.get("pointIDs") == null) {
				JsonArray chapters = new JsonArray();
				for (Chapter c : bank.chapters) {
					if (!c.courseID.equals(courseID)) {
						continue;
					}
					JsonObject chapter = new JsonObject();
					chapter.addProperty("chapterID", c.chapterID);
					chapter.addProperty("chapterName", c.chapterName);
					chapter.addProperty("sequence", c.sequence);
					JsonArray points = new JsonArray();
					for (Point p : c.points) {
						JsonObject point = new JsonObject();
						point.addProperty("chapterID", c.chapterID);
						point.addProperty("pointID", p.pointID);
						point.addProperty("pointName", p.pointName);
						point.addProperty("sequence", p.sequence);
						points.add(point);
					}
					chapter.add("pointList", points);
					chapters.add(chapter);
				}
				out.add("chapterList", chapters);
				return GSON.toJson(out);
			}
			List<String> points = java.util.Arrays.asList(call.get("pointIDs").split(","));
			List<String> types = new ArrayList<String>(java.util.Arrays.asList(nz(call.get("questionTypes")).split(",")));
			if (types.contains("5")) {
				types.add("2");
			}
			int max = (int) number(call.get("questionNum"));
			int n = ++practices;
			String paperID = String.valueOf(9000 + n);
			String partID = String.valueOf(9500 + n);
			JsonArray infos = new JsonArray();
			JsonArray options = new JsonArray();
			JsonArray links = new JsonArray();
			for (Question q : bank.questions) {
				if (infos.size() < max && q.parentID == null && points.contains(q.pointID)
						&& types.contains(String.valueOf(q.quesTypeID)) && courseID.equals(courseOf(q))) {
					addQuestion(infos, options, links, q, paperID, partID, "0", String.valueOf(infos.size() + 1));
				}
			}
			if (infos.size() == 0) {
				return fail(BAD_PARAM);
			}
			out.addProperty("paperID", paperID);
			out.addProperty("paperViewID", String.valueOf(9900 + n));
			out.addProperty("paperName", "自助练习" + n);
			out.addProperty("partID", partID);
			out.addProperty("partName", "自助练习");
			out.add("questionInfoList", infos);
			out.add("questionOptionList", options);
			out.add("paperQuestionList", links);
			return GSON.toJson(out);
		}
	}

	/** Saves or deletes a favourite question of the user (ExamParamBuilder.getFavoriteParams). */
	static String favorite(Backend.Call call, boolean save) {
		String uid = user(call);
		if (uid == null) {
			return fail(call.get("pkey") == null || !userSigned(call) ? BAD_SIGN : LOGGED_OUT);
		}
		synchronized (Course.data) {
			Question q = question(call.get("questionID"));
			if (q == null) {
				return fail(BAD_PARAM);
			}
			Map<String, Mark> marks = favorites.computeIfAbsent(uid, k -> new LinkedHashMap<String, Mark>());
			if (save) {
				marks.put(q.questionID, mark(uid, q, nz(call.get("siteCourseID")), null));
			} else {
				marks.remove(q.questionID);
			}
		}
		return GSON.toJson(ok());
	}

	/** Stores uploaded mistakes: json = {errors:[{questionID, userAnswer, siteCourseID}]}. */
	static String saveErrors(Backend.Call call) {
		String uid = user(call);
		if (uid == null) {
			return fail(!userSigned(call) ? BAD_SIGN : LOGGED_OUT);
		}
		JsonArray list;
		try {
			list = JsonParser.parseString(nz(call.get("json"))).getAsJsonObject().getAsJsonArray("errors");
		} catch (RuntimeException e) {
			return fail(BAD_PARAM);
		}
		if (list == null) {
			return fail(BAD_PARAM);
		}
		int saved = 0;
		synchronized (Course.data) {
			Map<String, Mark> marks = errors.computeIfAbsent(uid, k -> new LinkedHashMap<String, Mark>());
			for (JsonElement e : list) {
				JsonObject error = e.getAsJsonObject();
				Question q = question(str(error, "questionID"));
				if (q != null) {
					marks.put(q.questionID, mark(uid, q, str(error, "siteCourseID"), str(error, "userAnswer")));
					saved++;
				}
			}
		}
		JsonObject out = ok();
		out.addProperty("saved", saved);
		return GSON.toJson(out);
	}

	/**
	 * Scores a paper sent for server scoring: json = [{questionID, userAnswer}]. Choice answers
	 * score as the app's ExamService does (multiple choice: splitScore a right letter when no
	 * wrong one is chosen); short answers are not scored. Wrong ones join the user's mistakes.
	 */
	static String submitPaper(Backend.Call call) {
		String uid = user(call);
		if (uid == null) {
			return fail(!userSigned(call) ? BAD_SIGN : LOGGED_OUT);
		}
		JsonArray answers;
		try {
			answers = JsonParser.parseString(nz(call.get("json"))).getAsJsonArray();
		} catch (RuntimeException e) {
			return fail(BAD_PARAM);
		}
		double total = 0;
		JsonArray right = new JsonArray();
		JsonArray wrong = new JsonArray();
		synchronized (Course.data) {
			for (JsonElement e : answers) {
				JsonObject a = e.getAsJsonObject();
				Question q = question(str(a, "questionID"));
				if (q == null || q.quesTypeID == 4 || q.quesTypeID == 5) {
					continue;
				}
				String answer = str(a, "userAnswer");
				double score = score(q, answer);
				total += score;
				if (answer.equals(q.answer)) {
					right.add(q.questionID);
				} else {
					wrong.add(q.questionID);
					errors.computeIfAbsent(uid, k -> new LinkedHashMap<String, Mark>())
							.put(q.questionID, mark(uid, q, courseOf(q), answer));
				}
			}
		}
		JsonObject out = ok();
		out.addProperty("score", trim(String.valueOf(total)));
		out.add("rightQuestionIds", right);
		out.add("errorQuestionIds", wrong);
		return GSON.toJson(out);
	}

	/**
	 * The user's uploaded scores (Sync) of the papers of centerID, or of paperViewID when given:
	 * paperScores[{paperScoreID, paperID, paperViewID, paperName, score, createTime}].
	 */
	static String records(Backend.Call call) {
		String uid = user(call);
		if (uid == null) {
			return fail(!userSigned(call) ? BAD_SIGN : LOGGED_OUT);
		}
		JsonArray list = new JsonArray();
		synchronized (Course.data) {
			for (Sync.Score s : Sync.scoresOf(uid, null)) {
				Paper p = paper(null, s.paperViewID);
				if (p == null || !p.centerID.equals(call.get("centerID"))
						|| !nz(call.get("paperViewID")).isEmpty() && !p.paperViewID.equals(call.get("paperViewID"))) {
					continue;
				}
				JsonObject o = new JsonObject();
				o.addProperty("paperScoreID", s.id);
				o.addProperty("paperID", p.paperID);
				o.addProperty("paperViewID", p.paperViewID);
				o.addProperty("paperName", p.paperName);
				o.addProperty("score", s.autoScore);
				o.addProperty("createTime", s.createTime);
				list.add(o);
			}
		}
		JsonObject out = ok();
		out.add("paperScores", list);
		return GSON.toJson(out);
	}

	/**
	 * The user's mistakes or favourites grouped by knowledge point (bank order), a page of
	 * pageSize points from page pageIndex: {totalNum, pointList[{siteCourseID, pointID, pointName,
	 * quesNum}]}.
	 */
	static String points(Backend.Call call, Map<String, Map<String, Mark>> marks) {
		String uid = user(call);
		if (uid == null) {
			return fail(!userSigned(call) ? BAD_SIGN : LOGGED_OUT);
		}
		int index = (int) number(call.get("pageIndex"));
		int size = (int) number(call.get("pageSize"));
		JsonArray list = new JsonArray();
		int total = 0;
		synchronized (Course.data) {
			List<JsonObject> all = new ArrayList<JsonObject>();
			Map<String, Mark> mine = marks.getOrDefault(uid, new LinkedHashMap<String, Mark>());
			for (Chapter chapter : bank.chapters) {
				for (Point point : chapter.points) {
					int count = 0;
					for (Mark m : mine.values()) {
						count += point.pointID.equals(question(m.questionID).pointID) ? 1 : 0;
					}
					if (count > 0) {
						JsonObject o = new JsonObject();
						o.addProperty("siteCourseID", chapter.courseID);
						o.addProperty("pointID", point.pointID);
						o.addProperty("pointName", point.pointName);
						o.addProperty("quesNum", count);
						all.add(o);
						total += count;
					}
				}
			}
			for (int i = index * size; size > 0 && i < all.size() && i < (index + 1) * size; i++) {
				list.add(all.get(i));
			}
		}
		JsonObject out = ok();
		out.addProperty("totalNum", total);
		out.add("pointList", list);
		return GSON.toJson(out);
	}

	/**
	 * The user's mistakes or favourites of a knowledge point, a course or an exam subject (the
	 * request parameter named by filter), with their options, answers and the last wrong answer.
	 */
	static String marked(Backend.Call call, Map<String, Map<String, Mark>> marks, String filter) {
		String uid = user(call);
		if (uid == null) {
			return fail(!userSigned(call) ? BAD_SIGN : LOGGED_OUT);
		}
		String value = nz(call.get(filter));
		JsonArray list = new JsonArray();
		synchronized (Course.data) {
			for (Mark m : marks.getOrDefault(uid, new LinkedHashMap<String, Mark>()).values()) {
				Question q = question(m.questionID);
				String key = filter.equals("pointID") ? q.pointID
						: filter.equals("siteCourseID") ? courseOf(q) : topicOf(courseOf(q));
				if (!value.equals(key)) {
					continue;
				}
				JsonObject o = new JsonObject();
				o.addProperty("questionID", q.questionID);
				o.addProperty("quesTypeID", String.valueOf(q.quesTypeID));
				o.addProperty("siteCourseID", courseOf(q));
				o.addProperty("content", q.content);
				o.addProperty("answer", q.answer);
				o.addProperty("analysis", q.analysis);
				o.addProperty("userAnswer", nz(m.userAnswer));
				o.addProperty("isFavorite", favorites.getOrDefault(uid, new LinkedHashMap<String, Mark>()).containsKey(q.questionID) ? "1" : "0");
				JsonArray options = new JsonArray();
				for (List<String> option : q.options) {
					JsonObject opt = new JsonObject();
					opt.addProperty("value", option.get(0));
					opt.addProperty("option", option.get(1));
					options.add(opt);
				}
				o.add("options", options);
				list.add(o);
			}
		}
		JsonObject out = ok();
		out.add("questionList", list);
		return GSON.toJson(out);
	}

	/** The exam subject (topic) of a course, or "". */
	private static String topicOf(String courseID) {
		CourseData.Topic topic = Course.data.topicOf(courseID);
		return topic == null ? "" : topic.topicID;
	}

	// ---- scoring and lookups ----

	/** The score of one choice answer, by the rules of the app's ExamService.getScore. */
	static double score(Question q, String answer) {
		double full = number(q.score);
		double split = number(q.splitScore);
		if (answer.equals(q.answer)) {
			return full;
		}
		if (q.quesTypeID != 2) {
			return split <= 0 ? split : 0;
		}
		if (split <= 0) {
			return split;
		}
		for (char c : answer.toCharArray()) {
			if (q.answer.indexOf(c) < 0) {
				return 0;
			}
		}
		return Math.min(full, answer.length() * split);
	}

	/** The questions of a paper that are answered (every type but the material parent). */
	static List<Question> answerable(String paperID) {
		List<Question> out = new ArrayList<Question>();
		for (Question q : bank.questions) {
			if (q.paperID.equals(paperID) && q.quesTypeID != 5) {
				out.add(q);
			}
		}
		return out;
	}

	static String totalScore(String paperID) {
		double total = 0;
		for (Question q : answerable(paperID)) {
			total += number(q.score);
		}
		return String.valueOf(total);
	}

	static Paper paper(String paperID, String paperViewID) {
		for (Paper p : bank.papers) {
			if (p.paperID.equals(paperID) || p.paperViewID.equals(paperViewID)) {
				return p;
			}
		}
		return null;
	}

	static Question question(String questionID) {
		for (Question q : bank.questions) {
			if (q.questionID.equals(questionID)) {
				return q;
			}
		}
		return null;
	}

	static String courseOf(Question q) {
		Paper p = paper(q.paperID, null);
		for (Center c : bank.centers) {
			if (p != null && c.centerID.equals(p.centerID)) {
				return c.courseID;
			}
		}
		return "";
	}

	private static Mark mark(String uid, Question q, String siteCourseID, String userAnswer) {
		Mark m = new Mark();
		m.uid = uid;
		m.questionID = q.questionID;
		m.siteCourseID = siteCourseID.isEmpty() ? courseOf(q) : siteCourseID;
		m.userAnswer = userAnswer;
		return m;
	}

	private static boolean userSigned(Backend.Call call) {
		return Course.signed(call, "pkey", "PERSONAL_KEY3", "userID", "time");
	}

	/** The signed, known user of an ExamParamBuilder call, or null. */
	private static String user(Backend.Call call) {
		if (!userSigned(call)) {
			return null;
		}
		synchronized (Course.data) {
			return Course.data.user(call.get("userID")) == null ? null : call.get("userID");
		}
	}

	private static double number(String s) {
		try {
			return Double.parseDouble(nz(s).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** "4.0" -> "4", "2.5" stays. */
	static String trim(String number) {
		return number.endsWith(".0") ? number.substring(0, number.length() - 2) : number;
	}
}
