/*
 * Holds the course catalogue, users, purchases, sessions, listening history, done questions and
 * banners as in-memory tables that load fills from JSON files in one directory, reading one named
 * array member from each file. Loading links every topic to its major and opens one session per
 * user, keyed by Course.sidOf. History and question rows that lack a timestamp get one built from
 * daysAgo before today: history rows at their own time or 12:00:00, question rows at noon. The
 * look-ups scan these tables. purchase keeps the latest dateEnd by string order, which matches
 * time order in the fixed TIME format, and owns compares that end with now.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Replaces the course servers' data store: the catalogue (majors, topics, courses, courseware with
 * their videos, courseware classes), the users, purchases made through grant (billing answers
 * unpaid, so only a test buys), sessions, listening history,
 * done exercise questions and banners. Loaded from the seed files in stubs/data/course at install
 * and kept in memory; uploads change only the in-memory copy. Used by {@link Course}.
 */
final class CourseData {
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	static class Major {
		String majorID, name;
		List<Topic> topics = new ArrayList<Topic>();
	}

	static class Topic {
		String topicID, name, courseID;
		transient String majorID;
	}

	static class Subject {
		String courseID, title, mobileTitle, boardID, downLoad, disporder, examDay;
	}

	static class Cware {
		String cwareID, cwID, courseID, cwareName, cwareTitle, cYearName, cwareClassID, teacherName, updateTime,
				mobileCourseOpen;
		List<Chapter> chapters = new ArrayList<Chapter>();
		List<Video> videos = new ArrayList<Video>();

		boolean hasFreeVideo() {
			for (Video video : videos) {
				if (video.free()) {
					return true;
				}
			}
			return false;
		}

		Video video(String videoID) {
			for (Video video : videos) {
				if (video.videoID.equals(videoID)) {
					return video;
				}
			}
			return null;
		}
	}

	static class Chapter {
		String chapterID, name;
	}

	static class Video {
		String videoID, chapterID, videoName, length, demotype, videotype;

		boolean free() {
			return "1".equals(demotype);
		}

		/** Length "hh:mm:ss" in seconds. */
		int seconds() {
			int total = 0;
			for (String part : length.split(":")) {
				total = total * 60 + Integer.parseInt(part.trim());
			}
			return total;
		}
	}

	static class CwareClass {
		String cwareClassID, cwareClassName, classOrder;
	}

	static class User {
		String uid, name, password, fullName;
	}

	static class Purchase {
		String uid, courseID, dateEnd;
	}

	/** One listening record: last play position of a user in a video. */
	static class History {
		String uid, cwareID, videoID, time, updateTime;
		int position, daysAgo;
	}

	static class Question {
		String uid, courseID, questionID, doneTime;
		boolean right;
		int daysAgo;
	}

	static class Banner {
		String image, link, begin, end;
	}

	/** One uploaded study-behaviour row (studyKcjyTime). */
	static class StudyAction {
		String uid, cwareID, videoID, jyID, studyTime, deviceID;
		int playPosition, minutes;
	}

	final List<Major> majors = new ArrayList<Major>();
	final Map<String, Topic> topics = new LinkedHashMap<String, Topic>();
	final Map<String, Subject> subjects = new LinkedHashMap<String, Subject>();
	final Map<String, Cware> cwares = new LinkedHashMap<String, Cware>();
	final Map<String, CwareClass> classes = new LinkedHashMap<String, CwareClass>();
	final Map<String, User> users = new LinkedHashMap<String, User>();
	final List<Purchase> purchases = new ArrayList<Purchase>();
	/** key uid|cwareID|videoID */
	final Map<String, History> history = new LinkedHashMap<String, History>();
	final List<Question> questions = new ArrayList<Question>();
	final List<Banner> banners = new ArrayList<Banner>();
	final List<StudyAction> studyActions = new ArrayList<StudyAction>();
	/** sid -> uid */
	final Map<String, String> sessions = new LinkedHashMap<String, String>();

	static CourseData load(Path dir) throws IOException {
		Gson gson = new Gson();
		CourseData data = new CourseData();
		LocalDate today = LocalDate.now();
		for (Major major : list(gson, dir, "majors.json", "majors", Major[].class)) {
			data.majors.add(major);
			for (Topic topic : major.topics) {
				topic.majorID = major.majorID;
				data.topics.put(topic.topicID, topic);
			}
		}
		for (Subject subject : list(gson, dir, "subjects.json", "subjects", Subject[].class)) {
			data.subjects.put(subject.courseID, subject);
		}
		for (CwareClass c : list(gson, dir, "classes.json", "classes", CwareClass[].class)) {
			data.classes.put(c.cwareClassID, c);
		}
		for (Cware cware : list(gson, dir, "cwares.json", "cwares", Cware[].class)) {
			data.cwares.put(cware.cwareID, cware);
		}
		for (User user : list(gson, dir, "users.json", "users", User[].class)) {
			data.users.put(user.uid, user);
			data.sessions.put(Course.sidOf(user), user.uid);
		}
		for (History h : list(gson, dir, "history.json", "history", History[].class)) {
			if (h.updateTime == null) {
				h.updateTime = LocalDateTime.of(today.minusDays(h.daysAgo),
						LocalTime.parse(h.time == null ? "12:00:00" : h.time)).format(TIME);
			}
			data.history.put(h.uid + "|" + h.cwareID + "|" + h.videoID, h);
		}
		for (Question q : list(gson, dir, "questions.json", "questions", Question[].class)) {
			if (q.doneTime == null) {
				q.doneTime = LocalDateTime.of(today.minusDays(q.daysAgo), LocalTime.NOON).format(TIME);
			}
			data.questions.add(q);
		}
		data.banners.addAll(list(gson, dir, "banners.json", "banners", Banner[].class));
		return data;
	}

	private static <T> List<T> list(Gson gson, Path dir, String file, String member, Class<T[]> type)
			throws IOException {
		try (Reader in = Files.newBufferedReader(dir.resolve(file), StandardCharsets.UTF_8)) {
			JsonObject root = JsonParser.parseReader(in).getAsJsonObject();
			T[] items = gson.fromJson(root.get(member), type);
			List<T> out = new ArrayList<T>();
			Collections.addAll(out, items);
			return out;
		}
	}

	// ---- look-ups ----

	User userBySid(String sid) {
		if (sid == null || sid.isEmpty()) {
			return null;
		}
		String uid = sessions.get(sid);
		return uid == null ? null : users.get(uid);
	}

	User user(String uid) {
		return uid == null ? null : users.get(uid);
	}

	User userByName(String name) {
		for (User user : users.values()) {
			if (user.name.equalsIgnoreCase(name)) {
				return user;
			}
		}
		return null;
	}

	/** The topic (eduSubject) a course teaches, or null. */
	Topic topicOf(String courseID) {
		for (Topic topic : topics.values()) {
			if (topic.courseID.equals(courseID)) {
				return topic;
			}
		}
		return null;
	}

	List<Cware> cwaresOf(String courseID) {
		List<Cware> out = new ArrayList<Cware>();
		for (Cware cware : cwares.values()) {
			if (cware.courseID.equals(courseID)) {
				out.add(cware);
			}
		}
		return out;
	}

	/** The user's purchase of the course, newest end first; null when none. */
	Purchase purchase(String uid, String courseID) {
		Purchase best = null;
		for (Purchase p : purchases) {
			if (p.uid.equals(uid) && p.courseID.equals(courseID)
					&& (best == null || p.dateEnd.compareTo(best.dateEnd) > 0)) {
				best = p;
			}
		}
		return best;
	}

	/** Owns the course now: bought and not expired. */
	boolean owns(String uid, String courseID) {
		Purchase p = purchase(uid, courseID);
		return p != null && LocalDateTime.parse(p.dateEnd, TIME).isAfter(LocalDateTime.now());
	}

	List<Purchase> purchasesOf(String uid) {
		Map<String, Purchase> byCourse = new LinkedHashMap<String, Purchase>();
		for (Purchase p : purchases) {
			if (p.uid.equals(uid)) {
				byCourse.put(p.courseID, purchase(uid, p.courseID));
			}
		}
		return new ArrayList<Purchase>(byCourse.values());
	}

	/** History rows of a user, optionally of one course (null or "" for all), newest first. */
	List<History> historyOf(String uid, String courseID) {
		List<History> out = new ArrayList<History>();
		for (History h : history.values()) {
			Cware cware = cwares.get(h.cwareID);
			if (h.uid.equals(uid) && cware != null
					&& (courseID == null || courseID.isEmpty() || cware.courseID.equals(courseID))) {
				out.add(h);
			}
		}
		out.sort((a, b) -> b.updateTime.compareTo(a.updateTime));
		return out;
	}
}
