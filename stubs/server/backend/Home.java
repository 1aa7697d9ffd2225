package backend;

import static backend.Course.BAD_SIGN;
import static backend.Course.GSON;
import static backend.Course.LOGGED_OUT;
import static backend.Course.fail;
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
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Replaces the home tab's check-in and discount servers (courseapi+SIGN_IN_LIST_INTERFACE and
 * SIGN_IN_INTERFACE, read by app.parser.SignInParser; courseapi+DISCOUNT_INTERFACE, read by
 * DiscountActivity): the days of this month a user checked in, a check-in (one a day) with the
 * gold it earns from the days in a row, and the discount notice showing today. Seed:
 * stubs/data/home/home.json. Requests are signed uid+time+PERSONAL_KEY3 (-2 when wrong, -9 for an
 * unknown user).
 */
public final class Home {
	static class SignIn {
		String uid;
		int daysAgo;
	}

	static class Discount {
		String title, content, begin, end;
	}

	static class Seed {
		int maxGoldPerDay;
		List<SignIn> signIns;
		List<Discount> discounts;
	}

	static Seed seed;
	/** uid -> days checked in */
	static final Map<String, TreeSet<LocalDate>> signedDays = new TreeMap<String, TreeSet<LocalDate>>();

	private Home() {
	}

	public static synchronized void install(Backend backend) throws IOException {
		try (Reader in = Files.newBufferedReader(Paths.get("stubs/data/home/home.json"), StandardCharsets.UTF_8)) {
			seed = GSON.fromJson(in, Seed.class);
		}
		synchronized (Course.data) {
			signedDays.clear();
			for (SignIn s : seed.signIns) {
				days(s.uid).add(LocalDate.now().minusDays(s.daysAgo));
			}
		}
		backend.route(path("courseapi", "SIGN_IN_LIST_INTERFACE"), Home::signedDays);
		backend.route(path("courseapi", "SIGN_IN_INTERFACE"), Home::signIn);
		backend.route(path("courseapi", "DISCOUNT_INTERFACE"), Home::discount);
	}

	/** Signed days of this month: {code, signedDateList:[{createTime}]}. */
	static String signedDays(Backend.Call call) {
		String error = check(call);
		if (error != null) {
			return error;
		}
		LocalDate first = LocalDate.now().withDayOfMonth(1);
		JsonArray list = new JsonArray();
		synchronized (Course.data) {
			for (LocalDate day : days(call.get("uid")).tailSet(first)) {
				JsonObject o = new JsonObject();
				o.addProperty("createTime", day + " 00:00:00");
				list.add(o);
			}
		}
		JsonObject out = ok();
		out.add("signedDateList", list);
		return GSON.toJson(out);
	}

	/** Check-in: {code, isSign (0 signed now, 1 already signed today), gold, msg}. */
	static String signIn(Backend.Call call) {
		String error = check(call);
		if (error != null) {
			return error;
		}
		JsonObject out = ok();
		synchronized (Course.data) {
			TreeSet<LocalDate> days = days(call.get("uid"));
			LocalDate today = LocalDate.now();
			if (!days.add(today)) {
				out.addProperty("code", "0");
				out.addProperty("isSign", 1);
				out.addProperty("msg", "今天已经签过到了, 明天再来吧");
				return GSON.toJson(out);
			}
			int streak = 1;
			while (days.contains(today.minusDays(streak))) {
				streak++;
			}
			out.addProperty("isSign", 0);
			out.addProperty("gold", Math.min(streak, seed.maxGoldPerDay));
			out.addProperty("msg", "签到成功");
		}
		return GSON.toJson(out);
	}

	/** The discount notice showing today: {code, title, content}, or code 0 when there is none. */
	static String discount(Backend.Call call) {
		String error = check(call);
		if (error != null) {
			return error;
		}
		String today = LocalDate.now().toString();
		for (Discount d : seed.discounts) {
			if (today.compareTo(d.begin) >= 0 && today.compareTo(d.end) <= 0) {
				JsonObject out = ok();
				out.addProperty("title", d.title);
				out.addProperty("content", d.content);
				return GSON.toJson(out);
			}
		}
		JsonObject out = ok();
		out.addProperty("code", "0");
		out.addProperty("msg", "暂无优惠活动");
		return GSON.toJson(out);
	}

	private static String check(Backend.Call call) {
		if (!signed(call, "pkey", "PERSONAL_KEY3", "uid", "time")) {
			return fail(BAD_SIGN);
		}
		synchronized (Course.data) {
			return Course.data.user(call.get("uid")) == null ? fail(LOGGED_OUT) : null;
		}
	}

	private static TreeSet<LocalDate> days(String uid) {
		return signedDays.computeIfAbsent(uid, k -> new TreeSet<LocalDate>());
	}
}
