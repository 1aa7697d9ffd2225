/*
 * Static string helpers: blank checks, email syntax, building query strings, replacing a URL's
 * host with an IP, and converting video IDs between zero-padded and plain digit forms. Every blank
 * test is made after trimming, and the other helpers build on isNotNull/isEmpty and the private
 * isDigits check.
 */
package com.obdera.frame.utils;

import java.util.Map;
import java.util.regex.Pattern;

import android.net.Uri;

/**
 * 字符串、URL和视频ID的工具方法.
 */
public class StringUtil {

	/** 格式化视频ID的最少位数 */
	private static final int VID_LENGTH = 4;

	/**
	 * The part after the last dot must be at least two letters; the input is trimmed before
	 * matching, so surrounding spaces still pass.
	 */
	private static final Pattern EMAIL = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

	/**
	 * 非null且去掉首尾空白后不为空.
	 */
	public static boolean isNotNull(String str) {
		return str != null && str.trim().length() > 0;
	}

	/**
	 * null或只含空白.
	 */
	public static boolean isEmpty(String str) {
		return !isNotNull(str);
	}

	public static boolean isEmail(String str) {
		return isNotNull(str) && EMAIL.matcher(str.trim()).matches();
	}

	/**
	 * 把参数逐个编码后追加到url的查询串; url或参数为null时原样返回url.
	 */
	public static String getRequestUrl(String url, Map<String, String> params) {
		if (url != null && params != null) {
			// appendQueryParameter encodes each key and value. Any query already in url is kept,
			// and the new pairs are appended in the map's iteration order.
			Uri.Builder builder = Uri.parse(url).buildUpon();
			for (Map.Entry<String, String> entry : params.entrySet()) {
				builder.appendQueryParameter(entry.getKey(), entry.getValue());
			}
			url = builder.toString();
		}
		return url;
	}

	/**
	 * 同getRequestUrl(旧版本的名字).
	 */
	public static String buildUrl(String url, Map<String, String> params) {
		return getRequestUrl(url, params);
	}

	/**
	 * 把url的主机(无端口时保留原端口)换成ip, 例如 http://v.x.example:8080/a 与 1.2.3.4 得到
	 * http://1.2.3.4:8080/a. ip为空或url无主机时原样返回.
	 */
	public static String getIPUrlByDomain(String url, String ip) {
		if (isEmpty(url) || isEmpty(ip)) {
			return url;
		}
		ip = ip.trim();
		int schemeEnd = url.indexOf("://");
		int hostStart = schemeEnd < 0 ? 0 : schemeEnd + 3;
		int hostEnd = hostStart;
		while (hostEnd < url.length() && "/?#".indexOf(url.charAt(hostEnd)) < 0) {
			hostEnd++;
		}
		String authority = url.substring(hostStart, hostEnd);
		if (authority.length() == 0) {
			return url;
		}
		int at = authority.lastIndexOf('@');
		String userInfo = at >= 0 ? authority.substring(0, at + 1) : "";
		String hostPort = authority.substring(at + 1);
		int colon = hostPort.lastIndexOf(':');
		String port = colon >= 0 ? hostPort.substring(colon) : "";
		// An ip that already contains ':' is treated as carrying its own port or as an IPv6
		// literal, so the URL's old port is not added.
		String newHost = ip.indexOf(':') >= 0 ? ip : ip + port;
		return url.substring(0, hostStart) + userInfo + newHost + url.substring(hostEnd);
	}

	/**
	 * 视频ID的列表/接口形式: 纯数字ID左补0到至少4位("12" -> "0012"), 其他ID原样返回.
	 */
	public static String formatVid(String vid) {
		if (vid == null) {
			return "";
		}
		String id = vid.trim();
		// Non-digit IDs, and digit IDs already 4 or more long, come back trimmed but otherwise
		// unchanged.
		if (!isDigits(id) || id.length() >= VID_LENGTH) {
			return id;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = id.length(); i < VID_LENGTH; i++) {
			sb.append('0');
		}
		return sb.append(id).toString();
	}

	/**
	 * formatVid的逆运算, 数据库中的形式: 纯数字ID去掉前导0("0012" -> "12", "0000" -> "0"), 其他ID原样返回.
	 */
	public static String unformatVid(String vid) {
		if (vid == null) {
			return "";
		}
		String id = vid.trim();
		if (!isDigits(id)) {
			return id;
		}
		int i = 0;
		// The loop stops one character before the end, so an all-zero ID keeps a single digit.
		while (i < id.length() - 1 && id.charAt(i) == '0') {
			i++;
		}
		return id.substring(i);
	}

	/**
	 * Accepts ASCII 0-9 only, and the empty string counts as not digits, so "" passes through both
	 * vid methods unchanged.
	 */
	private static boolean isDigits(String str) {
		if (str.length() == 0) {
			return false;
		}
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (c < '0' || c > '9') {
				return false;
			}
		}
		return true;
	}
}
