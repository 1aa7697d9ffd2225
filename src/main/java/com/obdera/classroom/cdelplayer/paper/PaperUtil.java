/*
 * Rewrites image references in lecture-note HTML and hides links, server tags and hover handlers.
 * The three replace methods share one quoted-image pattern and the same clean-up passes; they
 * differ only in what each image reference becomes: a local file, a course-server address, or a
 * counter- or MD5-based local name recorded for a later download. getPaperUrl builds the address
 * or bracketed token the notes are fetched from. The replace methods log failures and return an
 * empty string or null instead of throwing.
 */
package com.obdera.classroom.cdelplayer.paper;

import com.obdera.frame.crypto.MD5;
import com.obdera.frame.log.Logger;
import com.obdera.frame.utils.StringUtil;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PaperUtil {
	/**
	 * 将讲义中的图片地址替换为本地路径，并隐藏链接等元素(不做时间处理)
	 */
	public static String replaceWithImport(String html, String path) {
		try {
			// If either input fails StringUtil.isNotNull, the result is an empty string, not the
			// original HTML.
			if (!StringUtil.isNotNull(html) || !StringUtil.isNotNull(path))
				return "";
			String savepath = "";
			StringBuilder sb = new StringBuilder(html);
			// Matches a double-quoted path ending in a three-letter tail built from these classes,
			// so gif and jpg match but png does not. Group 2 is the run of leading ../ segments,
			// group 3 the last such segment (null when there is none) and group 4 the rest of the
			// path.
			Pattern pattern = Pattern
					.compile("\"(((\\.\\./)*)([^\"]+.[g|j][i|p][f|g]))\"");
			Matcher matcher = pattern.matcher(sb);

			while (matcher.find()) {
				// A path that climbs with ../ is not resolved: the whole quoted value becomes an
				// empty attribute plus display:none.
				if (matcher.group(3) != null && matcher.group(3) != "")
					savepath = "\"\"  style=\"display:none\"";
				else
					savepath = path + "/" + matcher.group(4);
				int start = matcher.start();
				int end = matcher.end();
				// Local paths get single quotes, and the pattern needs double quotes, so a
				// rewritten reference is not matched again.
				if (savepath.contains(path))
					sb.replace(start, end, "'" + savepath + "'");
				else
					sb.replace(start, end, savepath);
				// Editing the builder shifts later offsets, so a fresh matcher rescans from the
				// start. The loop ends because each replacement removes the double-quoted image
				// path it matched.
				matcher = pattern.matcher(sb);
			}
			html = sb.toString();
			// String.replace drops every copy of the matched block, while the matcher keeps
			// scanning the unedited string.
			pattern = Pattern.compile("<%[^%>]+%>");
			matcher = pattern.matcher(html);
			while (matcher.find()) {
				html = html.replace(matcher.group(), "");
			}

			// Anchors keep their tag but lose their target and are hidden. The next passes hide
			// upper-case showchild DIVs and drop paired onMouseOver/onMouseOut handlers.
			pattern = Pattern.compile("<[A|a] href=\"[^\"]+\"");
			matcher = pattern.matcher(html);
			while (matcher.find()) {
				html = html.replace(matcher.group(), "<A href=\"\" style=\"display:none\"");
			}
			
			pattern = Pattern.compile("<DIV class=showchild");
			matcher = pattern.matcher(html);
			while (matcher.find()) {
				html = html.replace(matcher.group(), "<div class=showchild style=\"display:none\"");
			}
			
			pattern = Pattern.compile("onMouseOver=\"[^\"]+\" onMouseOut=\"[^\"]+\"");
			matcher = pattern.matcher(html);
			while (matcher.find()) {
				html = html.replace(matcher.group(), "");
			}

			return html;
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e("PaperUtil", e.toString());
		}
		return "";
	}

	/**
	 * 将讲义中的图片地址替换为本地保存路径(不做时间处理)
	 * 
	 * @return "html"为替换后的讲义，"map"为图片网络地址到本地路径的对应表
	 */
	public static HashMap<String, Object> replaceWithDownload(String html,
			String cwareurl, String path, String header) {
		HashMap<String, Object> m;
		try {

			// Returns null here, and on any exception, rather than an empty map.
			if (!StringUtil.isNotNull(html) || !StringUtil.isNotNull(path))
				return null;
			String savepath = "";

			StringBuilder sb = new StringBuilder(html);
			m = new HashMap<String, Object>();
			HashMap<String, String> map = new HashMap<String, String>();
			Pattern pattern = Pattern
					.compile("\"(((\\.\\./)*)([^\"]+.[g|j][i|p][f|g]))\"");
			Matcher matcher = pattern.matcher(sb);
			// i counts every match, hidden ones included, so names can skip numbers: if the first
			// match climbs with ../, the next new image becomes images1.gif.
			int i = 0;
			String url;
			while (matcher.find()) {
				if (matcher.group(3) != null && matcher.group(3) != "")
					savepath = "\"\"  style=\"display:none\"";
				else {
					if (matcher.group(4).startsWith("./"))
						url = header + cwareurl + "/kcjzjy/"
								+ matcher.group(4).replaceFirst(".", "");
					else if (matcher.group(4).startsWith("/")) {
						url = header + matcher.group(4);
					} else if (matcher.group(4).startsWith("http://") || matcher.group(4).startsWith("https://")) {
						url = matcher.group(4);
					} else {
						url = header + cwareurl + "/kcjzjy/"
								+ matcher.group(4);
					}
					// A URL seen again reuses its first local name, so the map holds one entry per
					// distinct URL.
					if (map.get(url) != null && map.get(url) != "")
						savepath = map.get(url);
					else {
						savepath = path + "/" + "images" + i + ".gif";
						map.put(url, savepath);
					}
				}
				int start = matcher.start();
				int end = matcher.end();
				if (savepath.contains(path))
					sb.replace(start, end, "'" + savepath + "'");
				else
					sb.replace(start, end, savepath);
				matcher = pattern.matcher(sb);
				i++;
			}

			String s = sb.toString();
			pattern = Pattern.compile("<%[^%>]+%>");
			matcher = pattern.matcher(s);
			while (matcher.find()) {
				s = s.replace(matcher.group(), "");
			}

			pattern = Pattern.compile("<[A|a] href=\"[^\"]+\"");
			matcher = pattern.matcher(s);
			while (matcher.find()) {
				s = s.replace(matcher.group(), "<A href=\"\" style=\"display:none\"");
			}
			pattern = Pattern.compile("<DIV class=showchild");
			matcher = pattern.matcher(s);
			while (matcher.find()) {
				s = s.replace(matcher.group(), "<div class=showchild style=\"display:none\"");
			}
			pattern = Pattern.compile("onMouseOver=\"[^\"]+\" onMouseOut=\"[^\"]+\"");
			matcher = pattern.matcher(s);
			while (matcher.find()) {
				s = s.replace(matcher.group(), "");
			}
			m.put("html", s);
			m.put("map", map);

			return m;
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e("PaperUtil", e.toString());
		}
		return null;
	}
	
	/**
	 * 在线版讲义解析图片地址，并隐藏链接等元素（不做时间处理）
	 */
	public static String replaceWithOnline(String html, String cwareurl, String header) {
		try {
			if (!StringUtil.isNotNull(html) || !StringUtil.isNotNull(cwareurl))
				return "";
			String url = "";
			StringBuilder sb = new StringBuilder(html);
			Pattern pattern = Pattern
					.compile("\"(((\\.\\./)*)([^\"]+.[g|j][i|p][f|g]))\"");
			Matcher matcher = pattern.matcher(sb);

			while (matcher.find()) {
				if (matcher.group(3) != null && matcher.group(3) != "")
					url = "\"\"  style=\"display:none\"";
				else {
					if (matcher.group(4).startsWith("./"))
						url = header + cwareurl + "/kcjzjy/"
								+ matcher.group(4).replaceFirst(".", "");
					else if (matcher.group(4).startsWith("/")) {
						url = header + matcher.group(4);
					} else if (matcher.group(4).startsWith("http://") || matcher.group(4).startsWith("https://")) {
						url = matcher.group(4);
					} else {
						url = header + cwareurl + "/kcjzjy/"
								+ matcher.group(4);
					}
				}
				int start = matcher.start();
				int end = matcher.end();
				// Only addresses containing header get single quotes. Any other address is written
				// without quotes, which still keeps it from matching again.
				if (url.contains(header))
					sb.replace(start, end, "'" + url + "'");
				else
					sb.replace(start, end, url);
				matcher = pattern.matcher(sb);
			}
			html = sb.toString();
			pattern = Pattern.compile("<%[^%>]+%>");
			matcher = pattern.matcher(html);
			while (matcher.find()) {
				html = html.replace(matcher.group(), "");
			}

			pattern = Pattern.compile("<[A|a] href=\"[^\"]+\"");
			matcher = pattern.matcher(html);
			while (matcher.find()) {
				html = html.replace(matcher.group(), "<A href=\"\" style=\"display:none\"");
			}
			
			pattern = Pattern.compile("<DIV class=showchild");
			matcher = pattern.matcher(html);
			while (matcher.find()) {
				html = html.replace(matcher.group(), "<div class=showchild style=\"display:none\"");
			}
			
			pattern = Pattern.compile("onMouseOver=\"[^\"]+\" onMouseOut=\"[^\"]+\"");
			matcher = pattern.matcher(html);
			while (matcher.find()) {
				html = html.replace(matcher.group(), "");
			}
			return html;
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e("PaperUtil", e.toString());
		}
		return "";
	}
	
	/**
	 * 获取后台讲义地址
	 * 
	 * @param isNewPaper
	 *            ：是否是新后台讲义标示
	 * @param vid
	 *            ：视频ID
	 */
	public static String getPaperUrl(boolean isNewPaper, String header,
			String cwareUrl, String nodeid, String cwID, String vid) {

		String paperurl = "";
		// Without both vid and cwareUrl, the empty string is what gets logged and returned.
		if (StringUtil.isNotNull(vid) && StringUtil.isNotNull(cwareUrl)) {
			String formatVid = StringUtil.formatVid(vid);
			// With cwID 12, formatted vid v1 and nodeid 3, the token is [KCJYGET,12,v1,3,ISNEW].
			if (isNewPaper)
				paperurl = "[KCJYGET," + cwID + "," + formatVid + "," + nodeid
						+ ",ISNEW]";
			else {
				// For a cwareUrl containing Netwangxiao, the first class in header becomes classx
				// and the suffix is .shtmx. Both old-style forms append $$ and the node id.
				if (cwareUrl.contains("Netwangxiao")) {
					header = header.replaceFirst("class", "classx");
					paperurl = header + cwareUrl + "/kcjzjy/m" + formatVid
							+ ".shtmx$$" + nodeid;
				} else
					paperurl = header + cwareUrl + "/kcjzjy/m" + formatVid
							+ ".shtm$$" + nodeid;
			}
		}
		Logger.i("PaperUtil", isNewPaper + "后台讲义地址为" + paperurl);
		return paperurl;
	}

	/**
	 * 讲义本地下载图片：将讲义中的网络图片地址替换为本地保存路径
	 * 
	 * @return "html"为替换后的讲义，"map"为图片网络地址到本地路径的对应表
	 */
	public static HashMap<String, Object> replaceWithDownload(String html,
			String path) {
		HashMap<String, Object> m = new HashMap<String, Object>();
		HashMap<String, String> map = new HashMap<String, String>();

		Pattern pattern = Pattern
				.compile("[\"|\']((http://)([^\"|^\']+.[g|j|G|J][i|p|I|P][f|g|F|G]))[\"|\']");
		Matcher matcher = pattern.matcher(html);
		while (matcher.find()) {
			String url = matcher.group(1);
			String savepath = "";
			if (map.get(url) != null && map.get(url) != "")
				savepath = map.get(url);
			else {
				// The name is the MD5 of the URL, so the same URL and path give the same file on
				// every call.
				savepath = path + "/" + MD5.getMD5(url)+ ".gif";
				map.put(url, savepath);
			}
			// Every copy of the URL is replaced at once. Later duplicates found by the matcher
			// resolve through the map to the same name.
			html = html.replace(matcher.group(1), savepath);
		}
		m.put("html", html);
		m.put("map", map);
		return m;
	}
}
