/*
 * Rewrites downloaded course-paper HTML for offline display. Each double-quoted gif/jpg path is
 * either hidden, when it starts with ../, or replaced by a single-quoted local path under
 * downloadPath. Then <% %> blocks and onMouseOver/onMouseOut pairs are removed, and anchor links
 * and showchild divs are hidden. replaceWithImport keeps each image's own relative name under
 * downloadPath. replaceWithDownload also builds remote image URLs and returns them with numbered
 * local file names, so the caller can fetch them.
 */
package com.obdera.classroom.cwarepackage.utils;

import com.obdera.frame.log.Logger;
import com.obdera.frame.utils.StringUtil;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DownloadPaperUtil {

	/**
	 * 批量替换链接
	 */
	public static String replaceWithImport(String html, String downloadPath) {
		try {
			if (StringUtil.isNotNull(html) && StringUtil.isNotNull(downloadPath)) {
				StringBuilder sb = new StringBuilder(html);
				
				// Group 4 is the path inside the quotes and group 2 any run of leading ../. Group
				// 3 is the last ../ of that run and is null when there is none, so a set group 3
				// marks a path that climbs out of the page's folder.
				String url = "\"(((\\.\\./)*)([^\"]+.[g|j][i|p][f|g]))\"";
				Pattern p = Pattern.compile(url);
				Matcher m = p.matcher(sb);
				while (m.find()) {
					
					String savepath = "";
					if(m.group(3) != null && m.group(3) != ""){
						// Example: src="../../a.gif" becomes src=""  style="display:none", while
						// src="img/b.jpg" with downloadPath /d becomes src='/d/img/b.jpg'.
						savepath = "\"\"  style=\"display:none\"";
					} else {
						savepath = downloadPath + "/" + m.group(4);
					}
					
					int start = m.start();
					int end = m.end();
					
					// Only local paths contain downloadPath, so only they get single quotes, which
					// also keeps them from matching the double-quoted pattern again.
					if (savepath.contains(downloadPath)) {
						sb.replace(start, end, "'" + savepath + "'");
					} else {
						sb.replace(start, end, savepath);
					}
					// The matcher is rebuilt on the edited builder because the replacement shifts
					// later offsets; each scan restarts from the beginning and relies on replaced
					// text no longer matching.
					m = p.matcher(sb);
				}
				html = sb.toString();
				// 去掉<% %>标记
				Pattern pattern = Pattern.compile("<%[^%>]+%>");
				Matcher matcher = pattern.matcher(html);
				while (matcher.find()) {
					// String.replace removes every copy of the matched text, so later finds of the
					// same text on the unchanged matcher input change nothing.
					html = html.replace(matcher.group(), "");
				}

				pattern = Pattern.compile("<[A|a] href=\"[^\"]+\"");
				matcher = pattern.matcher(html);
				while (matcher.find()) {
					// Every anchor's href is emptied and the anchor hidden.
					html = html.replace(matcher.group(),
							"<A href=\"\" style=\"display:none\"");
				}

				// Matching is case-sensitive, so only uppercase <DIV class=showchild is hidden.
				pattern = Pattern.compile("<DIV class=showchild");
				matcher = pattern.matcher(html);
				while (matcher.find()) {
					html = html.replace(matcher.group(),
							"<div class=showchild style=\"display:none\"");
				}

				pattern = Pattern
						.compile("onMouseOver=\"[^\"]+\" onMouseOut=\"[^\"]+\"");
				matcher = pattern.matcher(html);
				while (matcher.find()) {
					html = html.replace(matcher.group(), "");
				}
				
				return html;
			} else {
				// Null or empty input, like any exception below, yields an empty string.
				return "";
			}

		} catch (Exception e) {
			e.printStackTrace();
			Logger.e("PaperUtil", e.toString());
			return "";
		}
	}

	/**
	 * 下传链接替换
	 * 
	 * @param html
	 * @param downloadPath
	 *            保存路径
	 * @return
	 */
	public static HashMap<String, Object> replaceWithDownload(String html,
			String cwareurl, String downloadPath, String httpUrl) {
		try {
			if (StringUtil.isNotNull(html)
					&& StringUtil.isNotNull(downloadPath)) {
				StringBuilder sb = new StringBuilder(html);
				HashMap<String, Object> resultMap = new HashMap<String, Object>();

				HashMap<String, String> urlMap = new HashMap<String, String>();
				String url = "\"(((\\.\\./)*)([^\"]+.[g|j][i|p][f|g]))\"";
				int num = 0;
				Pattern p = Pattern.compile(url);
				Matcher m = p.matcher(sb);
				while (m.find()) {
					String localUrl = "";
					String savepath = "";
					// url is reused as the remote address of the current image and reset on each
					// pass; the pattern was already compiled from its first value.
					url = "";
					
					if(m.group(3) != null && m.group(3) != ""){
						savepath = "\"\"  style=\"display:none\"";
					} else {
						if (m.group(4).startsWith("./")) {
							// replaceFirst takes a regex in which "." matches any character, so
							// this drops the leading dot of ./ before appending to the course URL.
							url = httpUrl + cwareurl + "/kcjzjy/"
									+ m.group(4).replaceFirst(".", "");
						} else if (m.group(4).startsWith("/")) {
							// A leading / is appended directly to httpUrl, a full http or https
							// address is kept as is, and any other path is relative to the
							// course's kcjzjy folder.
							url = httpUrl + m.group(4);
						} else if (m.group(4).startsWith("http://") || m.group(4).startsWith("https://")){
							url = m.group(4);
						} else {
							url = httpUrl + cwareurl + "/kcjzjy/" + m.group(4);
						}
						
						// urlMap makes repeats of the same remote image share one local file, and
						// every local file is named .gif whatever its type. num counts every
						// match, hidden and repeated ones included, so names can skip: with a.jpg,
						// ../b.gif, a.jpg, c.jpg the files are images0.gif and images3.gif.
						if (urlMap.get(url) != null && urlMap.get(url) != "") {
							savepath = urlMap.get(url);
						} else {
							localUrl = "/images";
							savepath = downloadPath + localUrl + num + ".gif";
							urlMap.put(url, savepath);
						}
					}
					
					int start = m.start();
					int end = m.end();
					if (savepath.contains(downloadPath)) {
						sb.replace(start, end, "'" + savepath + "'");
					} else {
						sb.replace(start, end, savepath);
					}
					m = p.matcher(sb);
					num++;
				}
				html = sb.toString();
				// 去掉<% %>标记
				Pattern pattern = Pattern.compile("<%[^%>]+%>");
				Matcher matcher = pattern.matcher(html);
				while (matcher.find()) {
					html = html.replace(matcher.group(), "");
				}

				// 默认隐藏链接
				pattern = Pattern.compile("<[A|a] href=\"[^\"]+\"");
				matcher = pattern.matcher(html);
				while (matcher.find()) {
					html = html.replace(matcher.group(),
							"<A href=\"\" style=\"display:none\"");
				}

				pattern = Pattern.compile("<DIV class=showchild");
				matcher = pattern.matcher(html);
				while (matcher.find()) {
					html = html.replace(matcher.group(),
							"<div class=showchild style=\"display:none\"");
				}

				pattern = Pattern
						.compile("onMouseOver=\"[^\"]+\" onMouseOut=\"[^\"]+\"");
				matcher = pattern.matcher(html);
				while (matcher.find()) {
					html = html.replace(matcher.group(), "");
				}

				// The caller gets the rewritten page under "html" and the remote-URL-to-local-path
				// map under "map", which lists the images to fetch.
				resultMap.put("html", html);
				resultMap.put("map", urlMap);
				
				return resultMap;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e("PaperUtil", e.toString());
		}
		// Here null, not an empty string, signals empty input or a failure.
		return null;
	}

}
