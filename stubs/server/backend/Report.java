package backend;

import static backend.Course.BAD_PARAM;
import static backend.Course.BAD_SIGN;
import static backend.Course.GSON;
import static backend.Course.LOGGED_OUT;
import static backend.Course.NOT_BOUGHT;
import static backend.Course.data;
import static backend.Course.fail;
import static backend.Course.ok;
import static backend.Course.path;
import static backend.Course.signed;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Replaces the study-report servers (成绩分析, shopping.api.Api's report URLs on courseapi): the
 * composite score, the exercise report, progress and chapter share, the listening progress and the
 * listening share by course and chapter. Computed from what the course data holds for the user and
 * course (listening history, done questions) and the question banks in stubs/data/report, compared
 * with the other users who studied the course. Signed uid+courseID+time+KEY3; an unknown user
 * gets -9, a course the user does not own -4 (so the purchase gate stays).
 */
public final class Report {
	/** A course's question bank: chapters with their question ids. */
	static class Bank {
		String courseID;
		List<BankChapter> chapters = new ArrayList<BankChapter>();
	}

	static class BankChapter {
		String name;
		List<String> questions = new ArrayList<String>();
	}

	static class Seed {
		List<Bank> banks;
		List<CourseData.History> history;
		List<CourseData.Question> questions;
	}

	/** courseID -> bank */
	static final Map<String, Bank> banks = new LinkedHashMap<String, Bank>();

	private Report() {
	}

	/** Loads the banks and adds the seed's history and questions; call after Course.install. */
	public static synchronized void install(Backend backend) throws IOException {
		Seed seed;
		try (Reader in = Files.newBufferedReader(Paths.get("stubs/data/report/report.json"), StandardCharsets.UTF_8)) {
			seed = new Gson().fromJson(in, Seed.class);
		}
		LocalDate today = LocalDate.now();
		synchronized (data) {
			banks.clear();
			for (Bank bank : seed.banks) {
				banks.put(bank.courseID, bank);
			}
			for (CourseData.History h : seed.history) {
				h.updateTime = LocalDateTime.of(today.minusDays(h.daysAgo), LocalTime.NOON).format(CourseData.TIME);
				data.history.put(h.uid + "|" + h.cwareID + "|" + h.videoID, h);
			}
			for (CourseData.Question q : seed.questions) {
				q.doneTime = LocalDateTime.of(today.minusDays(q.daysAgo), LocalTime.NOON).format(CourseData.TIME);
				data.questions.add(q);
			}
		}
		backend.route(path("courseapi", "REPORT_COMPOSITE_SCORE"), call -> answer(call, Report::compositeScore));
		backend.route(path("courseapi", "REPORT_QUESTION"), call -> answer(call, Report::questionReport));
		backend.route(path("courseapi", "REPORT_QUESTION_PROGRESS"), call -> answer(call, Report::questionProgress));
		backend.route(path("courseapi", "REPORT_QUESTION_ASSIGN"), call -> answer(call, Report::questionAssign));
		backend.route(path("courseapi", "REPORT_COURSE_PROGRESS"), call -> answer(call, Report::courseProgress));
		backend.route(path("courseapi", "REPORT_COURSE_ASSIGN"), call -> answer(call, Report::courseAssign));
	}

	private interface Part {
		JsonObject answer(String uid, String courseID);
	}

	/** Checks signature, user, course and purchase, then answers one part of the report. */
	private static String answer(Backend.Call call, Part part) {
		if (!signed(call, "pkey", "PERSONAL_KEY3", "uid", "courseID", "time")) {
			return fail(BAD_SIGN);
		}
		String uid = call.get("uid");
		String courseID = call.get("courseID");
		synchronized (data) {
			if (data.user(uid) == null) {
				return fail(LOGGED_OUT);
			}
			if (courseID == null || !data.subjects.containsKey(courseID)) {
				return fail(BAD_PARAM);
			}
			if (!data.owns(uid, courseID)) {
				return fail(NOT_BOUGHT);
			}
			return GSON.toJson(part.answer(uid, courseID));
		}
	}

	// ---- the six parts ----

	/** Score = mean of listening progress and accuracy; the course's teacher and prompts. */
	static JsonObject compositeScore(String uid, String courseID) {
		int score = composite(uid, courseID);
		String teacher = data.cwaresOf(courseID).isEmpty() ? "" : data.cwaresOf(courseID).get(0).teacherName;
		JsonObject out = ok();
		out.addProperty("score", String.valueOf(score));
		out.addProperty("teacherName", teacher);
		out.addProperty("imgurl", Course.config.getProperty("imageapi") + "/teacher/" + courseID + ".jpg");
		out.addProperty("lecturePrompt", "同学你好，我是" + teacher + "老师，下面是你的学习情况");
		out.addProperty("prompt", score >= 80 ? "学得很扎实，保持节奏冲刺考试" : score >= 60 ? "基础不错，查漏补缺还能再提高"
				: "听课和做题都要抓紧，每天进步一点点");
		return out;
	}

	/** Accuracy over all answers, the course's pooled accuracy, and proficiency (bank questions right once). */
	static JsonObject questionReport(String uid, String courseID) {
		int done = 0, right = 0, allDone = 0, allRight = 0;
		Set<String> rightOnce = new HashSet<String>();
		for (CourseData.Question q : data.questions) {
			if (q.courseID.equals(courseID)) {
				allDone++;
				allRight += q.right ? 1 : 0;
				if (q.uid.equals(uid)) {
					done++;
					right += q.right ? 1 : 0;
					if (q.right && bankQuestions(courseID).contains(q.questionID)) {
						rightOnce.add(q.questionID);
					}
				}
			}
		}
		float accuracy = done == 0 ? 0 : right * 100f / done;
		float average = allDone == 0 ? 0 : allRight * 100f / allDone;
		int bank = bankQuestions(courseID).size();
		int proficiency = bank == 0 ? 0 : Math.round(rightOnce.size() * 100f / bank);
		JsonObject out = ok();
		out.addProperty("accuracy", String.valueOf(Math.round(accuracy)));
		out.addProperty("avgaccuracy", String.valueOf(Math.round(average)));
		out.addProperty("accuracyPrompt", accuracy >= average ? "正确率高于同学平均水平，继续保持" : "正确率低于同学平均水平，多看看解析");
		out.addProperty("situation", "共做题" + done + "道，答对" + right + "道，答错" + (done - right) + "道");
		out.addProperty("proficiency", String.valueOf(proficiency));
		out.addProperty("proficiencyPrompt", proficiency >= 80 ? "大部分题目已熟练掌握" : proficiency >= 60 ? "多数题目已掌握，继续巩固薄弱章节"
				: "已掌握的题目还不多，建议按章节系统练习");
		return out;
	}

	/** Share of the bank done, and the share of classmates who did fewer of its questions. */
	static JsonObject questionProgress(String uid, String courseID) {
		int bank = bankQuestions(courseID).size();
		int mine = doneInBank(uid, courseID).size();
		List<String> others = classmates(uid, courseID);
		int beaten = 0;
		for (String other : others) {
			beaten += doneInBank(other, courseID).size() < mine ? 1 : 0;
		}
		JsonObject out = ok();
		out.addProperty("doQuestionPercent", String.valueOf(bank == 0 ? 0 : Math.round(mine * 100f / bank)));
		out.addProperty("beatPeoplepPercent", String.valueOf(others.isEmpty() ? 0 : Math.round(beaten * 100f / others.size())));
		out.addProperty("prompt", "题库共" + bank + "道，已做" + mine + "道");
		return out;
	}

	/** The user's done bank questions by chapter (fractions), and the share of chapters practised. */
	static JsonObject questionAssign(String uid, String courseID) {
		Set<String> done = doneInBank(uid, courseID);
		Bank bank = banks.get(courseID);
		JsonArray list = new JsonArray();
		int practised = 0, chapters = bank == null ? 0 : bank.chapters.size();
		String most = null;
		int mostCount = 0;
		for (int i = 0; i < chapters; i++) {
			BankChapter chapter = bank.chapters.get(i);
			int count = 0;
			for (String id : chapter.questions) {
				count += done.contains(id) ? 1 : 0;
			}
			practised += count > 0 ? 1 : 0;
			if (count > mostCount) {
				most = chapter.name;
				mostCount = count;
			}
			JsonObject o = new JsonObject();
			o.addProperty("courseName", chapter.name);
			o.addProperty("percentage", String.valueOf(done.isEmpty() ? 0 : (float) count / done.size()));
			list.add(o);
		}
		JsonObject out = ok();
		out.addProperty("currentpercent", String.valueOf(chapters == 0 ? 0 : Math.round(practised * 100f / chapters)));
		out.addProperty("coursePrompt", most == null ? "还没有做过题库的题" : "练习最多的是" + most);
		out.addProperty("currentPrompt", practised == chapters ? "各章节均已练习" : "还有" + (chapters - practised) + "个章节没有练习");
		out.add("studyList", list);
		return out;
	}

	/** Share of the course's video time listened, and the share of classmates who listened less. */
	static JsonObject courseProgress(String uid, String courseID) {
		int percent = Math.round(listenPercent(uid, courseID));
		long mine = heard(uid, courseID, null);
		List<String> others = classmates(uid, courseID);
		int beaten = 0;
		for (String other : others) {
			beaten += heard(other, courseID, null) < mine ? 1 : 0;
		}
		JsonObject out = ok();
		out.addProperty("studyTimePercent", String.valueOf(percent));
		out.addProperty("beatPeoplepPercent", String.valueOf(others.isEmpty() ? 0 : Math.round(beaten * 100f / others.size())));
		out.addProperty("prompt", percent >= 80 ? "听课进度领先，继续保持" : percent >= 30 ? "听课稳步推进，再加把劲"
				: "听课进度偏慢，每天坚持听一讲吧");
		return out;
	}

	/**
	 * The user's listening time by course (percent of all), this course's share, and each chapter's
	 * length, the user's time and the average time of the users who listened to the course (minutes).
	 */
	static JsonObject courseAssign(String uid, String courseID) {
		long all = heard(uid, null, null);
		JsonArray studies = new JsonArray();
		List<String> courses = new ArrayList<String>(data.subjects.keySet());
		courses.sort((a, b) -> Long.compare(heard(uid, b, null), heard(uid, a, null)));
		for (String course : courses) {
			long time = heard(uid, course, null);
			if (time > 0) {
				JsonObject o = new JsonObject();
				o.addProperty("courseID", course);
				o.addProperty("courseName", data.subjects.get(course).mobileTitle);
				o.addProperty("percentage", String.valueOf(Math.round(time * 100f / all)));
				studies.add(o);
			}
		}
		List<String> listeners = new ArrayList<String>();
		for (String user : data.users.keySet()) {
			if (heard(user, courseID, null) > 0) {
				listeners.add(user);
			}
		}
		JsonArray chapters = new JsonArray();
		for (CourseData.Cware cware : data.cwaresOf(courseID)) {
			for (CourseData.Chapter chapter : cware.chapters) {
				long length = 0;
				for (CourseData.Video v : cware.videos) {
					length += v.chapterID.equals(chapter.chapterID) ? v.seconds() : 0;
				}
				long others = 0;
				for (String user : listeners) {
					others += heard(user, courseID, chapter.chapterID);
				}
				JsonObject o = new JsonObject();
				o.addProperty("smallName", chapter.name);
				o.addProperty("coursTime", String.valueOf(length / 60));
				o.addProperty("hearCoursTime", String.valueOf(heard(uid, courseID, chapter.chapterID) / 60));
				o.addProperty("hearCoursAvgTime", String.valueOf(listeners.isEmpty() ? 0 : others / listeners.size() / 60));
				chapters.add(o);
			}
		}
		int current = all == 0 ? 0 : Math.round(heard(uid, courseID, null) * 100f / all);
		String name = data.subjects.get(courseID).mobileTitle;
		JsonObject out = ok();
		out.addProperty("currentpercent", String.valueOf(current));
		out.addProperty("coursePrompt", "你在" + name + "上的听课时间占全部的" + current + "%");
		out.addProperty("currentPrompt", current >= 50 ? "本科目是你的学习重点" : "本科目投入的时间偏少");
		out.add("studyList", studies);
		out.add("smallList", chapters);
		return out;
	}

	// ---- computations ----

	/** The composite score (also the subject page's): mean of listening progress and accuracy. */
	static int composite(String uid, String courseID) {
		return Math.round((listenPercent(uid, courseID) + accuracy(uid, courseID)) / 2f);
	}

	/** The other users who studied the course: listened to it or did its questions. */
	private static List<String> classmates(String uid, String courseID) {
		List<String> out = new ArrayList<String>();
		for (String user : data.users.keySet()) {
			boolean studied = heard(user, courseID, null) > 0;
			for (CourseData.Question q : data.questions) {
				studied |= q.uid.equals(user) && q.courseID.equals(courseID);
			}
			if (studied && !user.equals(uid)) {
				out.add(user);
			}
		}
		return out;
	}

	/** Seconds listened (each video counted up to its length), of a course and chapter when given. */
	private static long heard(String uid, String courseID, String chapterID) {
		long sum = 0;
		for (CourseData.History h : data.historyOf(uid, courseID)) {
			CourseData.Video v = data.cwares.get(h.cwareID).video(h.videoID);
			if (v != null && (chapterID == null || chapterID.equals(v.chapterID))) {
				sum += Math.min(h.position, v.seconds());
			}
		}
		return sum;
	}

	private static float listenPercent(String uid, String courseID) {
		long total = 0;
		for (CourseData.Cware cware : data.cwaresOf(courseID)) {
			for (CourseData.Video v : cware.videos) {
				total += v.seconds();
			}
		}
		return total == 0 ? 0 : heard(uid, courseID, null) * 100f / total;
	}

	/** Right answers in percent of the user's answers in the course. */
	private static float accuracy(String uid, String courseID) {
		int done = 0, right = 0;
		for (CourseData.Question q : data.questions) {
			if (q.uid.equals(uid) && q.courseID.equals(courseID)) {
				done++;
				right += q.right ? 1 : 0;
			}
		}
		return done == 0 ? 0 : right * 100f / done;
	}

	private static Set<String> bankQuestions(String courseID) {
		Set<String> ids = new HashSet<String>();
		Bank bank = banks.get(courseID);
		if (bank != null) {
			for (BankChapter chapter : bank.chapters) {
				ids.addAll(chapter.questions);
			}
		}
		return ids;
	}

	/** The distinct bank questions the user has done in the course. */
	private static Set<String> doneInBank(String uid, String courseID) {
		Set<String> bank = bankQuestions(courseID);
		Set<String> done = new HashSet<String>();
		for (CourseData.Question q : data.questions) {
			if (q.uid.equals(uid) && q.courseID.equals(courseID) && bank.contains(q.questionID)) {
				done.add(q.questionID);
			}
		}
		return done;
	}
}
