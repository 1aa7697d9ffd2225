package backend;

import com.google.gson.JsonObject;

/**
 * Replaces the player's servers: the play-server IP (with the chain URL's time message) and the
 * IP list the player walks when a stream fails. The media URLs name this backend, so its own
 * address is the server IP.
 */
public final class Player {
	static final String MANAGE = "manage.mobile.example/analysisApi";
	static final String IP_SALT = "PKEY_SALT_PLACEHOLDER";
	static final String DEVICE_SALT = "DEVICE_PKEY_SALT_PLACEHOLDER";

	private Player() {
	}

	public static void install(Backend backend) {
		backend.route(MANAGE + "/getServerIP.shtm", Player::serverIP);
		backend.route(MANAGE + "/getiplist.shtm", Player::ipList);
	}

	/** GetIPRequest: pkey = MD5(platformSource + time + salt); the msg is a token for that time. */
	static String serverIP(Backend.Call call) {
		String time = Course.nz(call.get("time"));
		if (!Course.md5(Course.nz(call.get("platformSource")) + time + IP_SALT).equals(call.get("pkey"))) {
			return Course.fail(Course.BAD_SIGN);
		}
		JsonObject out = Course.ok();
		out.addProperty("serverIp", "127.0.0.1");
		JsonObject timeParam = new JsonObject();
		timeParam.addProperty("msg", Course.md5("play:" + time).substring(0, 16));
		out.addProperty("timeParam", timeParam.toString());
		return Course.GSON.toJson(out);
	}

	/** GetIPsRequest: pkey = MD5(deviceID + ptime + salt); the addresses that reach this backend. */
	static String ipList(Backend.Call call) {
		if (!Course.md5(Course.nz(call.get("deviceID")) + Course.nz(call.get("ptime")) + DEVICE_SALT)
				.equals(call.get("pkey"))) {
			return Course.fail(Course.BAD_SIGN);
		}
		JsonObject out = Course.ok();
		out.addProperty("ip", "127.0.0.1#localhost");
		return Course.GSON.toJson(out);
	}
}
