package backend;

import static backend.Course.BAD_PARAM;
import static backend.Course.BAD_SIGN;
import static backend.Course.GSON;
import static backend.Course.LOGGED_OUT;
import static backend.Course.config;
import static backend.Course.data;
import static backend.Course.fail;
import static backend.Course.md5;
import static backend.Course.nz;
import static backend.Course.ok;
import static backend.Course.path;
import static backend.Course.signed;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Replaces the course shop's servers: the subjects and courses of a major with their prices, the
 * course list of a subject, a major's introduction, each user's cart on the server (sync and
 * delete), and billing: the order quote (XML), which also makes the user's pending order, account
 * payment, the Alipay order signing and the UnionPay transaction number and its confirmation.
 * The catalogue is {@link Course}'s (a topic of a major is taught by one course); prices and
 * introductions come from stubs/data/shop. Billing answers unpaid: a pending order is paid only
 * when a test calls {@link #markPaid}; only then do account payment and the UnionPay confirmation
 * open its courses (through {@link Course#grant}), so the purchase gates stay in force.
 * Signatures: the values of the named parameters, then time and PERSONAL_KEY3 (shopping.api.Api).
 */
public final class Shop {
	/** The order is not paid (the account holds nothing). */
	static final String NOT_PAID = "0";

	static class Order {
		String id, courseids, payMoney, exterNalId;
		List<String> courses = new ArrayList<String>();
		boolean paid;
	}

	private static final Map<String, Integer> prices = new LinkedHashMap<String, Integer>();
	private static final Map<String, List<String>> introduce = new LinkedHashMap<String, List<String>>();
	/** uid -> course ids in the server's cart */
	private static final Map<String, Set<String>> carts = new LinkedHashMap<String, Set<String>>();
	/** uid -> pending order */
	private static final Map<String, Order> orders = new LinkedHashMap<String, Order>();
	private static int lastOrder = 9000;

	private Shop() {
	}

	public static synchronized void install(Backend backend) throws IOException {
		try (Reader in = Files.newBufferedReader(Paths.get("stubs/data/shop/shop.json"), StandardCharsets.UTF_8)) {
			JsonObject seed = JsonParser.parseReader(in).getAsJsonObject();
			for (String id : seed.getAsJsonObject("prices").keySet()) {
				prices.put(id, seed.getAsJsonObject("prices").get(id).getAsInt());
			}
			for (String major : seed.getAsJsonObject("introduce").keySet()) {
				List<String> urls = new ArrayList<String>();
				seed.getAsJsonObject("introduce").getAsJsonArray(major).forEach(u -> urls.add(u.getAsString()));
				introduce.put(major, urls);
			}
		}
		backend.route(path("courseapi", "SHOP_SUBJECT_COURSE"), Shop::subjectsAndCourses);
		backend.route(path("courseapi", "SHOP_COURSE_LIST"), Shop::courseList);
		backend.route(path("courseapi", "SHOP_INTRODUCE"), Shop::introduce);
		backend.route(path("courseapi", "SHOP_CART_SYNC"), Shop::syncCart);
		backend.route(path("courseapi", "SHOP_CART_DELETE"), Shop::deleteCart);
		backend.route(path("payapi", "SHOP_ORDER"), Shop::order);
		backend.route(path("payapi", "SHOP_OPEN_COURSE"), Shop::openCourse);
		backend.route(path("payapi", "SHOP_ALIPAY_SIGN"), Shop::aliPaySign);
		backend.route(path("payapi", "SHOP_UNIONPAY_TN"), Shop::unionPayNumber);
		backend.route(path("payapi", "SHOP_UNIONPAY_NOTIFY"), Shop::unionPayNotify);
	}

	/** Test hook: the money for the user's pending order has arrived. False when there is none. */
	public static boolean markPaid(String uid) {
		synchronized (data) {
			Order order = orders.get(uid);
			if (order != null) {
				order.paid = true;
			}
			return order != null;
		}
	}

	/** The user's cart on the server (course ids), for tests. */
	public static Set<String> cart(String uid) {
		synchronized (data) {
			return new LinkedHashSet<String>(cartOf(uid));
		}
	}

	// ---- catalogue ----

	/** Every course of the major, one item a course, with its subject (topic) and price. */
	static String subjectsAndCourses(Backend.Call call) {
		if (!signed(call, "pkey", "PERSONAL_KEY3", "courseEduID", "time")) {
			return fail(BAD_SIGN);
		}
		JsonArray list = new JsonArray();
		synchronized (data) {
			for (CourseData.Major major : data.majors) {
				if (!major.majorID.equals(call.get("courseEduID"))) {
					continue;
				}
				for (CourseData.Topic topic : major.topics) {
					JsonObject c = course(topic.courseID);
					c.addProperty("CourseEduID", Integer.parseInt(major.majorID));
					c.addProperty("SelEduSubjectName", topic.name);
					list.add(c);
				}
			}
		}
		JsonObject out = ok();
		out.add("courseList", list);
		return GSON.toJson(out);
	}

	/** The courses of one subject (topic). */
	static String courseList(Backend.Call call) {
		if (!signed(call, "pkey", "PERSONAL_KEY3", "eduSubjectID", "time")) {
			return fail(BAD_SIGN);
		}
		JsonArray list = new JsonArray();
		synchronized (data) {
			CourseData.Topic topic = data.topics.get(nz(call.get("eduSubjectID")));
			if (topic == null) {
				return fail(BAD_PARAM);
			}
			JsonObject c = course(topic.courseID);
			c.addProperty("closeDate", LocalDateTime.now().plusYears(1).withNano(0).format(CourseData.TIME));
			c.addProperty("dispOrder", Integer.parseInt(data.subjects.get(topic.courseID).disporder));
			list.add(c);
		}
		JsonObject out = ok();
		out.add("courseList", list);
		return GSON.toJson(out);
	}

	private static JsonObject course(String courseID) {
		JsonObject c = new JsonObject();
		c.addProperty("eduSubjectID", Integer.parseInt(data.topicOf(courseID).topicID));
		c.addProperty("courseid", courseID);
		c.addProperty("mobileTitle", data.subjects.get(courseID).title);
		c.addProperty("price", prices.get(courseID));
		return c;
	}

	static String introduce(Backend.Call call) {
		if (!signed(call, "pkey", "PERSONAL_KEY3", "courseEduID", "time")) {
			return fail(BAD_SIGN);
		}
		List<String> urls = introduce.get(nz(call.get("courseEduID")));
		if (urls == null) {
			JsonObject out = new JsonObject();
			out.addProperty("code", "0");
			out.addProperty("msg", "该专业暂无介绍");
			return GSON.toJson(out);
		}
		JsonArray list = new JsonArray();
		for (String url : urls) {
			JsonObject u = new JsonObject();
			u.addProperty("url", config.getProperty("imageapi") + url);
			list.add(u);
		}
		JsonObject out = ok();
		out.add("classURL", list);
		return GSON.toJson(out);
	}

	// ---- cart ----

	/** Replaces the user's cart with the sent courses (less unknown and owned ones) and lists it. */
	static String syncCart(Backend.Call call) {
		if (!signed(call, "pkey", "PERSONAL_KEY3", "uid", "courseids", "time")) {
			return fail(BAD_SIGN);
		}
		String uid = call.get("uid");
		JsonArray list = new JsonArray();
		synchronized (data) {
			if (data.user(uid) == null) {
				return fail(LOGGED_OUT);
			}
			Set<String> cart = cartOf(uid);
			cart.clear();
			cart.addAll(buyable(uid, call.get("courseids")));
			for (String courseID : cart) {
				CourseData.Topic topic = data.topicOf(courseID);
				JsonObject c = new JsonObject();
				c.addProperty("courseid", courseID);
				c.addProperty("coursePrice", prices.get(courseID));
				c.addProperty("selCourseTitle", data.subjects.get(courseID).title);
				c.addProperty("selEduSubjectName", topic.name);
				c.addProperty("courseEduName", majorName(topic.majorID));
				list.add(c);
			}
		}
		JsonObject out = ok();
		out.add("selectCourse", list);
		return GSON.toJson(out);
	}

	static String deleteCart(Backend.Call call) {
		if (!signed(call, "pkey", "PERSONAL_KEY3", "uid", "courseids", "time")) {
			return fail(BAD_SIGN);
		}
		synchronized (data) {
			if (data.user(call.get("uid")) == null) {
				return fail(LOGGED_OUT);
			}
			for (String courseID : nz(call.get("courseids")).split(",")) {
				cartOf(call.get("uid")).remove(courseID.trim());
			}
		}
		return GSON.toJson(ok());
	}

	// ---- billing ----

	/** The quote of the sent courses (XML); it becomes the user's pending order, unpaid. */
	static String order(Backend.Call call) {
		if (!signed(call, "pkey", "PERSONAL_KEY3", "uid", "courseids", "time")) {
			return xml(BAD_SIGN);
		}
		String uid = call.get("uid");
		synchronized (data) {
			if (data.user(uid) == null) {
				return xml(LOGGED_OUT);
			}
			List<String> courses = buyable(uid, call.get("courseids"));
			if (courses.isEmpty()) {
				return xml(BAD_PARAM);
			}
			int sum = 0;
			for (String courseID : courses) {
				sum += prices.get(courseID);
			}
			Order order = new Order();
			order.id = String.valueOf(++lastOrder);
			order.courses = courses;
			order.courseids = String.join(",", courses);
			order.payMoney = sum + ".00";
			orders.put(uid, order);
			return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><result><code>1</code><cousesMoney>" + order.payMoney
					+ "</cousesMoney><account>" + order.payMoney + "</account><cardbalance>0.00</cardbalance>"
					+ "<discountMoney>0.00</discountMoney><payMoney>" + order.payMoney
					+ "</payMoney><zk>0</zk><agio></agio><cardName></cardName></result>";
		}
	}

	/** Account payment of the pending order: opens its courses once it is paid, else code 0. */
	static String openCourse(Backend.Call call) {
		if (!signed(call, "pkey", "PERSONAL_KEY3", "uid", "time")) {
			return fail(BAD_SIGN);
		}
		synchronized (data) {
			Order order = orders.get(nz(call.get("uid")));
			if (order == null) {
				return fail(BAD_PARAM);
			}
			return open(call.get("uid"), order);
		}
	}

	/** Signs the pending order for the Alipay client; the money must be the order's. */
	static String aliPaySign(Backend.Call call) {
		if (!signed(call, "pkey", "PERSONAL_KEY3", "uid", "money", "payType", "time")) {
			return fail(BAD_SIGN);
		}
		synchronized (data) {
			Order order = orders.get(nz(call.get("uid")));
			if (order == null || !order.payMoney.equals(call.get("money"))) {
				return fail(BAD_PARAM);
			}
			String info = "out_trade_no=\"" + order.id + "\"&subject=\"课程\"&total_fee=\"" + order.payMoney + "\"";
			JsonObject out = ok();
			out.addProperty("signBack", info + "&sign=\"" + md5(info + config.getProperty("PERSONAL_KEY3")) + "\"");
			return GSON.toJson(out);
		}
	}

	/** A UnionPay transaction number for the session user's pending order (named by its courses). */
	static String unionPayNumber(Backend.Call call) {
		if (!signed(call, "pkey", "PERSONAL_KEY3", "sid", "orderID", "payMoney", "time")) {
			return fail(BAD_SIGN);
		}
		synchronized (data) {
			CourseData.User user = data.userBySid(call.get("sid"));
			if (user == null) {
				return fail(LOGGED_OUT);
			}
			Order order = orders.get(user.uid);
			if (order == null || !order.courseids.equals(call.get("orderID"))
					|| !order.payMoney.equals(call.get("payMoney"))) {
				return fail(BAD_PARAM);
			}
			order.exterNalId = "U" + order.id;
			JsonObject out = ok();
			out.addProperty("tranNum", md5(order.exterNalId).replaceAll("[^0-9]", "") + order.id);
			out.addProperty("exterNalId", order.exterNalId);
			return GSON.toJson(out);
		}
	}

	/** Confirms a UnionPay payment: opens the order's courses once it is paid, else code 0. */
	static String unionPayNotify(Backend.Call call) {
		if (!signed(call, "pkey", "PERSONAL_KEY3", "sid", "exterNalId", "time")) {
			return fail(BAD_SIGN);
		}
		synchronized (data) {
			CourseData.User user = data.userBySid(call.get("sid"));
			if (user == null) {
				return fail(LOGGED_OUT);
			}
			Order order = orders.get(user.uid);
			if (order == null || !nz(call.get("exterNalId")).equals(order.exterNalId)) {
				return fail(BAD_PARAM);
			}
			return open(user.uid, order);
		}
	}

	private static String open(String uid, Order order) {
		if (!order.paid) {
			JsonObject out = new JsonObject();
			out.addProperty("code", NOT_PAID);
			out.addProperty("msg", "订单未支付");
			return GSON.toJson(out);
		}
		String end = LocalDateTime.now().plusYears(1).withNano(0).format(CourseData.TIME);
		for (String courseID : order.courses) {
			Course.grant(uid, courseID, end);
			cartOf(uid).remove(courseID);
		}
		orders.remove(uid);
		return GSON.toJson(ok());
	}

	// ---- helpers ----

	private static Set<String> cartOf(String uid) {
		return carts.computeIfAbsent(uid, k -> new LinkedHashSet<String>());
	}

	/** The listed course ids that are on sale and not owned by the user, once each. */
	private static List<String> buyable(String uid, String courseids) {
		Set<String> out = new LinkedHashSet<String>();
		for (String id : nz(courseids).split(",")) {
			if (prices.containsKey(id.trim()) && !data.owns(uid, id.trim())) {
				out.add(id.trim());
			}
		}
		return new ArrayList<String>(out);
	}

	private static String majorName(String majorID) {
		for (CourseData.Major major : data.majors) {
			if (major.majorID.equals(majorID)) {
				return major.name;
			}
		}
		return "";
	}

	private static String xml(String code) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><result><code>" + code + "</code></result>";
	}
}
