package backend;

import static backend.Course.GSON;
import static backend.Course.fail;
import static backend.Course.nz;
import static backend.Course.ok;
import static backend.Course.path;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Replaces the servers behind the personal tab and the settings: the picture upload (multipart,
 * faqapi+FAQ_PICTURE_URL_INTERFACE, used by user.request.UploadTask for the avatar), the avatar
 * update (courseapi+USER_UPLOAD_INFO, RequestTypeImpl.User_Load), the followed exams
 * (courseapi+MY_EXAM, RequestTypeImpl.My_Exam: every major with its subjects, which are the course
 * topics, and the ones the user follows), the recommended apps (frame RequestType.REQUEST_RECOMMEND)
 * and the feedback upload (REQUEST_FEEDBACK); it serves the uploaded files and a one-colour
 * placeholder for each picture path under imageapi. Seed: stubs/data/personal/personal.json. The user
 * study stats are Course.userStudyTime. All changes stay in memory.
 */
public final class Personal {
	/** Key the frame's analysis requests sign with (the literal in frame.extra.RequestApi). */
	static final String FRAME_KEY = "YOUR_PERSONAL_KEY";
	/** Key UploadTask signs the picture upload with. */
	static final String UPLOAD_KEY = "UPLOAD_SECRET_KEY";
	/** The placeholder key the faq upload tasks sign with. */
	static final String FAQ_UPLOAD_KEY = "YOUR_SECURE_KEY";

	/** uid -> followed exam subject ids */
	static final Map<String, Set<String>> follows = new LinkedHashMap<String, Set<String>>();
	static final List<JsonObject> apps = new ArrayList<JsonObject>();
	/** image name -> uploaded bytes */
	static final Map<String, byte[]> images = new LinkedHashMap<String, byte[]>();
	/** feedback received: content and e-mail */
	static final List<String[]> feedbacks = new ArrayList<String[]>();
	private static int serial;

	private Personal() {
	}

	public static synchronized void install(Backend backend) throws IOException {
		synchronized (Course.data) {
			follows.clear();
			apps.clear();
			images.clear();
			feedbacks.clear();
			try (Reader in = Files.newBufferedReader(Paths.get("stubs/data/personal/personal.json"),
					StandardCharsets.UTF_8)) {
				JsonObject root = JsonParser.parseReader(in).getAsJsonObject();
				for (var f : root.getAsJsonArray("follows")) {
					JsonObject o = f.getAsJsonObject();
					Set<String> ids = new LinkedHashSet<String>(
							Arrays.asList(GSON.fromJson(o.get("subjects"), String[].class)));
					follows.put(o.get("uid").getAsString(), ids);
				}
				for (var a : root.getAsJsonArray("apps")) {
					apps.add(a.getAsJsonObject());
				}
			}
		}
		backend.route(path("faqapi", "FAQ_PICTURE_URL_INTERFACE"), Personal::uploadPicture);
		backend.route(path("courseapi", "USER_UPLOAD_INFO"), Personal::uploadHead);
		backend.route(path("courseapi", "MY_EXAM"), Personal::myExams);
		backend.route(Member.ANALYSIS_HOST + "/analysisApi/getReccommendList.shtm", Personal::recommend);
		backend.route(Member.ANALYSIS_HOST + "/analysisApi/uploadFeedback.shtm", Personal::feedback);
		backend.context(path("faqapi", null) + "/media/", exchange -> media(backend, exchange));
		backend.context(path("imageapi", null) + "/", Personal::picture);
	}

	// ---- hooks for tests ----

	/** The avatar address of a user's member profile, or null. */
	public static String imageOf(String uid) {
		synchronized (Course.data) {
			Member.Profile p = Member.profiles.get(uid);
			return p == null ? null : p.imgurl;
		}
	}

	/** The bytes uploaded under an address this server gave, or null. */
	public static byte[] uploaded(String url) {
		synchronized (Course.data) {
			return images.get(url.substring(url.lastIndexOf('/') + 1));
		}
	}

	/** The feedback contents received so far. */
	public static List<String> feedbackContents() {
		synchronized (Course.data) {
			List<String> out = new ArrayList<String>();
			for (String[] f : feedbacks) {
				out.add(f[0]);
			}
			return out;
		}
	}

	// ---- endpoints ----

	/**
	 * Picture or voice upload (avatars and FAQ): multipart form with origin, time,
	 * securecode=MD5(key+origin+time)[8,24) and the file as field "file". JSON {"result": address
	 * of the stored file, under faqapi's media}, or code -2.
	 */
	static String uploadPicture(Backend.Call call) {
		if (call.contentType == null) {
			return fail(Course.BAD_PARAM);
		}
		Map<String, byte[]> parts = multipart(call.body, call.contentType);
		String origin = text(parts.get("origin"));
		String time = text(parts.get("time"));
		byte[] file = parts.get("file");
		String code = text(parts.get("securecode"));
		if (!Course.md5(UPLOAD_KEY + origin + time).substring(8, 24).equals(code)
				&& !Course.md5(FAQ_UPLOAD_KEY + origin + time).substring(8, 24).equals(code)) {
			return fail(Course.BAD_SIGN);
		}
		if (file == null || file.length == 0) {
			return fail(Course.BAD_PARAM);
		}
		Matcher type = Pattern.compile("filename=\"[^\"]*(\\.\\w+)\"").matcher(new String(call.body, StandardCharsets.ISO_8859_1));
		String name;
		synchronized (Course.data) {
			name = "upload" + (++serial) + (type.find() ? type.group(1) : ".jpg");
			images.put(name, file);
		}
		JsonObject out = ok();
		out.addProperty("result", Course.config.getProperty("faqapi").trim() + "/media/" + name);
		return GSON.toJson(out);
	}

	/** Avatar update, signed uid+imgurl+time+KEY3: the address becomes the member profile's avatar. */
	static String uploadHead(Backend.Call call) {
		if (!Course.signed(call, "pkey", "PERSONAL_KEY3", "uid", "imgurl", "time")) {
			return fail(Course.BAD_SIGN);
		}
		String uid = nz(call.get("uid"));
		String url = nz(call.get("imgurl"));
		synchronized (Course.data) {
			if (Course.data.user(uid) == null) {
				return fail(Course.LOGGED_OUT);
			}
			if (!images.containsKey(url.substring(url.lastIndexOf('/') + 1))) {
				return fail(Course.BAD_PARAM);
			}
			Member.profileOf(uid).imgurl = url;
		}
		return GSON.toJson(ok());
	}

	/**
	 * My_Exam, signed uid+platformSource+version+time+KEY3: every major with its subjects in order
	 * (majorList/subjectList) and the subject ids the user follows (selectSubjectList, numbers).
	 */
	static String myExams(Backend.Call call) {
		if (!Course.signed(call, "pkey", "PERSONAL_KEY3", "uid", "platformSource", "version", "time")) {
			return fail(Course.BAD_SIGN);
		}
		JsonObject out = ok();
		synchronized (Course.data) {
			String uid = nz(call.get("uid"));
			if (Course.data.user(uid) == null) {
				return fail(Course.LOGGED_OUT);
			}
			JsonArray majors = new JsonArray();
			int m = 0;
			for (CourseData.Major major : Course.data.majors) {
				JsonObject mj = new JsonObject();
				mj.addProperty("majorID", major.majorID);
				mj.addProperty("majorName", major.name);
				mj.addProperty("majorSequence", ++m);
				JsonArray subjects = new JsonArray();
				int s = 0;
				for (CourseData.Topic topic : major.topics) {
					JsonObject sj = new JsonObject();
					sj.addProperty("subjectID", topic.topicID);
					sj.addProperty("subjectName", topic.name);
					sj.addProperty("subjectSeqence", ++s);
					subjects.add(sj);
				}
				mj.add("subjectList", subjects);
				majors.add(mj);
			}
			out.add("majorList", majors);
			JsonArray selected = new JsonArray();
			for (String id : follows.getOrDefault(uid, Set.of())) {
				selected.add(Long.parseLong(id));
			}
			out.add("selectSubjectList", selected);
		}
		return GSON.toJson(out);
	}

	/** Recommended apps, signed MD5(time+appKey+key). JSON code, appList. */
	static String recommend(Backend.Call call) {
		String plain = nz(call.get("time")) + nz(call.get("appKey")) + FRAME_KEY;
		if (!Course.md5(plain).equals(call.get("pkey"))) {
			return fail(Course.BAD_SIGN);
		}
		JsonObject out = ok();
		JsonArray list = new JsonArray();
		synchronized (Course.data) {
			for (JsonObject app : apps) {
				list.add(app);
			}
		}
		out.add("appList", list);
		return GSON.toJson(out);
	}

	/** Feedback, signed MD5(time+key); the content must not be empty. */
	static String feedback(Backend.Call call) {
		if (!Course.md5(nz(call.get("time")) + FRAME_KEY).equals(call.get("pkey"))) {
			return fail(Course.BAD_SIGN);
		}
		String content = nz(call.get("content")).trim();
		if (content.isEmpty()) {
			return fail(Course.BAD_PARAM);
		}
		synchronized (Course.data) {
			feedbacks.add(new String[] { content, nz(call.get("email")) });
		}
		return GSON.toJson(ok());
	}

	/** An uploaded file's stored bytes at the address the upload gave; other media go to the routes. */
	static void media(Backend backend, HttpExchange exchange) throws IOException {
		byte[] file = uploaded(exchange.getRequestURI().getPath());
		if (file == null) {
			backend.handle(exchange);
		} else {
			Backend.send(exchange, 200, file);
		}
	}

	/** A picture under imageapi (banners, teachers, cware covers, introductions): a PNG of one colour from its path. */
	static void picture(HttpExchange exchange) throws IOException {
		BufferedImage image = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
		int[] pixels = new int[160 * 90];
		Arrays.fill(pixels, exchange.getRequestURI().getPath().hashCode());
		image.setRGB(0, 0, 160, 90, pixels, 0, 160);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		Backend.send(exchange, 200, png.toByteArray());
	}

	// ---- helpers ----

	/** The parts of a multipart/form-data body by field name. */
	private static Map<String, byte[]> multipart(byte[] body, String contentType) {
		Map<String, byte[]> parts = new LinkedHashMap<String, byte[]>();
		String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).trim();
		// ISO-8859-1 keeps each byte as one char, so the file bytes come back unchanged
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
			int split = part.indexOf("\r\n\r\n");
			int name = part.indexOf("name=\"");
			if (split < 0 || name < 0 || name > split) {
				continue;
			}
			String field = part.substring(name + 6, part.indexOf('"', name + 6));
			String value = part.substring(split + 4);
			if (value.endsWith("\r\n")) {
				value = value.substring(0, value.length() - 2);
			}
			parts.put(field, value.getBytes(StandardCharsets.ISO_8859_1));
		}
		return parts;
	}

	private static String text(byte[] bytes) {
		return bytes == null ? "" : new String(bytes, StandardCharsets.UTF_8);
	}
}
