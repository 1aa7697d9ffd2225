package backend;

import static backend.Course.BAD_PARAM;
import static backend.Course.BAD_SIGN;
import static backend.Course.GSON;
import static backend.Course.LOGGED_OUT;
import static backend.Course.fail;
import static backend.Course.nz;
import static backend.Course.ok;
import static backend.Course.path;
import static backend.Course.signed;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Replaces the discovery tab's server (courseapi+SHAKE_INTERFACE, RANDOM_QUESTION_INTERFACE,
 * SAVE_RANDOM_QUESTION_INTERFACE, read by find.Parser): the prize of a shake, chosen from the
 * user's shakes of the day, the bank questions the user has still to answer right and the
 * positions other learners share (Sync); a random question of the seeded bank; and the answer,
 * judged against the bank, with the gold it earns. Seed: stubs/data/find/find.json. Requests are
 * signed (values in order)+uid+time+PERSONAL_KEY3; a wrong one gets -2, an unknown user -9.
 */
public final class Find {
	static final int QUESTION = 1, COINS = 2, NEARBY = 3, WORD = 4, CARD = 5, NOTHING = 6;

	static class Word {
		String author, teacherWord, country;
	}

	static class Option {
		String value, option;
	}

	static class Question {
		int questionID, quesType;
		String subjectID, content, answer, analysis;
		List<Option> options;
	}

	static class Seed {
		int shakesPerDay, coins, studyCard, goldPerRightAnswer;
		int[] order;
		List<Word> words;
		List<Question> questions;
	}

	static Seed seed;
	/** uid + date -> shakes that day */
	static final Map<String, Integer> shakes = new HashMap<String, Integer>();
	/** uid -> questions answered right */
	static final Map<String, Set<Integer>> answeredRight = new HashMap<String, Set<Integer>>();
	/** uid -> gold earned by answers; uid -> forum coins won */
	static final Map<String, Integer> gold = new HashMap<String, Integer>(), coins = new HashMap<String, Integer>();
	private static final Random random = new Random();

	private Find() {
	}

	public static synchronized void install(Backend backend) throws IOException {
		try (Reader in = Files.newBufferedReader(Paths.get("stubs/data/find/find.json"), StandardCharsets.UTF_8)) {
			seed = GSON.fromJson(in, Seed.class);
		}
		backend.route(path("courseapi", "SHAKE_INTERFACE"), Find::shake);
		backend.route(path("courseapi", "RANDOM_QUESTION_INTERFACE"), Find::randomQuestion);
		backend.route(path("courseapi", "SAVE_RANDOM_QUESTION_INTERFACE"), Find::saveAnswer);
	}

	/** Shake: {code, msg, shakeCode, value}; value is a JSON text for a nearby person or a teacher's word. */
	static String shake(Backend.Call call) {
		if (!signed(call, "pkey", "PERSONAL_KEY3", "uid", "time")) {
			return fail(BAD_SIGN);
		}
		String uid = call.get("uid");
		synchronized (Course.data) {
			if (Course.data.user(uid) == null) {
				return fail(LOGGED_OUT);
			}
			String day = uid + "|" + LocalDate.now();
			int n = shakes.getOrDefault(day, 0);
			JsonObject out = ok();
			if (n >= seed.shakesPerDay) {
				out.addProperty("code", "0");
				out.addProperty("msg", "今天的摇奖机会已用完, 明天再来吧");
				return GSON.toJson(out);
			}
			shakes.put(day, n + 1);
			Sync.Location near = nearest(uid);
			int prize = NOTHING;
			for (int i = 0; i < seed.order.length; i++) {
				prize = seed.order[(n + i) % seed.order.length];
				if ((prize != QUESTION || !open(uid).isEmpty()) && (prize != NEARBY || near != null)) {
					break;
				}
			}
			out.addProperty("shakeCode", prize);
			JsonObject value = new JsonObject();
			if (prize == COINS) {
				coins.merge(uid, seed.coins, Integer::sum);
				out.addProperty("value", String.valueOf(seed.coins));
			} else if (prize == CARD) {
				out.addProperty("value", String.valueOf(seed.studyCard));
			} else if (prize == NEARBY) {
				value.addProperty("createtime", near.time);
				value.addProperty("username", near.username.isEmpty() ? Course.data.user(near.uid).name : near.username);
				value.addProperty("fullname", near.fullname);
				value.addProperty("iconUrl", near.iconUrl);
				value.addProperty("enable", 1);
				value.addProperty("userid", near.uid);
				value.addProperty("latitude", String.valueOf(near.latitude));
				value.addProperty("longitude", String.valueOf(near.longitude));
				out.addProperty("value", GSON.toJson(value));
			} else if (prize == WORD) {
				Word word = seed.words.get(n % seed.words.size());
				value.addProperty("author", word.author);
				value.addProperty("teacherWord", word.teacherWord);
				value.addProperty("country", word.country);
				out.addProperty("value", GSON.toJson(value));
			} else {
				out.addProperty("value", "");
			}
			return GSON.toJson(out);
		}
	}

	/** Random question: one the user has not answered right yet (any, once all are). */
	static String randomQuestion(Backend.Call call) {
		if (!signed(call, "pkey", "PERSONAL_KEY3", "uid", "time")) {
			return fail(BAD_SIGN);
		}
		String uid = call.get("uid");
		synchronized (Course.data) {
			if (Course.data.user(uid) == null) {
				return fail(LOGGED_OUT);
			}
			List<Question> open = open(uid);
			List<Question> from = open.isEmpty() ? seed.questions : open;
			Question q = from.get(random.nextInt(from.size()));
			JsonObject info = new JsonObject();
			info.addProperty("questionID", String.valueOf(q.questionID));
			info.addProperty("subjectID", q.subjectID);
			info.addProperty("quesType", q.quesType);
			info.addProperty("quesViewType", q.quesType == 2 ? "多选题" : "单选题");
			info.addProperty("content", q.content);
			info.addProperty("answer", q.answer);
			info.addProperty("analysis", q.analysis);
			JsonArray options = new JsonArray();
			for (Option o : q.options) {
				JsonObject option = new JsonObject();
				option.addProperty("questionID", q.questionID);
				option.addProperty("quesValue", o.value);
				option.addProperty("quesOption", o.option);
				options.add(option);
			}
			JsonObject out = ok();
			out.add("questionInfo", info);
			out.add("questionOptionList", options);
			return GSON.toJson(out);
		}
	}

	/** Save answer: {code, gold, msg}; the first right answer to a question earns the seed's gold. */
	static String saveAnswer(Backend.Call call) {
		if (!signed(call, "pkey", "PERSONAL_KEY3", "questionID", "userAnswer", "uid", "time")) {
			return fail(BAD_SIGN);
		}
		String uid = call.get("uid");
		synchronized (Course.data) {
			if (Course.data.user(uid) == null) {
				return fail(LOGGED_OUT);
			}
			Question q = null;
			for (Question each : seed.questions) {
				if (String.valueOf(each.questionID).equals(call.get("questionID"))) {
					q = each;
				}
			}
			if (q == null || nz(call.get("userAnswer")).isEmpty()) {
				return fail(BAD_PARAM);
			}
			boolean right = q.answer.equals(call.get("userAnswer"));
			int earned = right && answeredRight.computeIfAbsent(uid, k -> new HashSet<Integer>()).add(q.questionID)
					? seed.goldPerRightAnswer : 0;
			gold.merge(uid, earned, Integer::sum);
			JsonObject out = ok();
			out.addProperty("gold", earned);
			out.addProperty("msg", right ? "回答正确" : "回答错误");
			return GSON.toJson(out);
		}
	}

	/** The bank questions a user has still to answer right. */
	private static List<Question> open(String uid) {
		List<Question> out = new ArrayList<Question>();
		Set<Integer> done = answeredRight.getOrDefault(uid, new HashSet<Integer>());
		for (Question q : seed.questions) {
			if (!done.contains(q.questionID)) {
				out.add(q);
			}
		}
		return out;
	}

	/** The nearest other learner who shares a position (the newest when the user has none), or null. */
	private static Sync.Location nearest(String uid) {
		List<Sync.Location> all = Sync.locations();
		Sync.Location me = null, best = null;
		for (Sync.Location l : all) {
			if (l.uid.equals(uid)) {
				me = l;
			}
		}
		for (Sync.Location l : all) {
			if (!l.enable || l.uid.equals(uid)) {
				continue;
			}
			if (best == null || me != null && distance(me, l) < distance(me, best)) {
				best = l;
			}
		}
		return best;
	}

	private static double distance(Sync.Location a, Sync.Location b) {
		return Math.hypot(a.latitude - b.latitude, (a.longitude - b.longitude) * Math.cos(Math.toRadians(a.latitude)));
	}
}
