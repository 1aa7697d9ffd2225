package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Replaces the servers behind the import of course packages from the PC client: the courseware
 * key (getCwareKey, Mkey = MD5(cwId + the app's PERSONAL_KEY2 placeholder), answered as plain
 * text: the key the package's videofile.key is encrypted with, "" for a bad Mkey or an unknown
 * courseware) and the import verification (IMOPRT_CWARE_VERIFY: pkey = MD5(cwid + time + uid +
 * PERSONAL_KEY3), payFlag 1 for each courseware whose course the user owns now).
 */
public final class Import {
	static final String KEY_SALT = "MD5_SALT_PLACEHOLDER";

	private Import() {
	}

	public static void install(Backend backend) {
		backend.route(Course.path("cwareapi", null) + "/Course/getCwareKey", Import::cwareKey);
		backend.route(Course.path("courseapi", "IMOPRT_CWARE_VERIFY"), Import::verify);
	}

	/** The key a courseware's packages are made with (the vendor's side; a test makes packages with it). */
	public static String keyOf(String cwId) {
		return Course.md5("cware-key:" + cwId).substring(0, 16);
	}

	static String cwareKey(Backend.Call call) {
		String cwId = Course.nz(call.get("cwId"));
		if (!Course.md5(cwId + KEY_SALT).equals(call.get("Mkey")) || cware(cwId) == null) {
			return "";
		}
		return keyOf(cwId);
	}

	static String verify(Backend.Call call) {
		if (!Course.signed(call, "pkey", "PERSONAL_KEY3", "cwid", "time", "uid")) {
			return Course.fail(Course.BAD_SIGN);
		}
		JsonObject out = Course.ok();
		JsonArray list = new JsonArray();
		for (String cwId : Course.nz(call.get("cwid")).split(",")) {
			CourseData.Cware cware = cware(cwId);
			boolean paid;
			synchronized (Course.data) {
				paid = cware != null && Course.data.owns(Course.nz(call.get("uid")), cware.courseID);
			}
			JsonObject info = new JsonObject();
			info.addProperty("cwid", cwId);
			info.addProperty("payFlag", paid ? "1" : "0");
			list.add(info);
		}
		out.add("cwidInfo", list);
		return Course.GSON.toJson(out);
	}

	private static CourseData.Cware cware(String cwId) {
		synchronized (Course.data) {
			for (CourseData.Cware cware : Course.data.cwares.values()) {
				if (cware.cwID.equals(cwId)) {
					return cware;
				}
			}
		}
		return null;
	}
}
