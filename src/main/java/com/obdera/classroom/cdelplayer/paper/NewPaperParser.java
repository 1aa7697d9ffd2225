/*
 * Reads a lecture response from XML into a map and writes time points back out as XML.
 * parsePaperTimelist takes the ReturnCode text, joins the nodeText of every node inside ReturnHTML
 * into one HTML string, and builds one TimePoint per node. serializeTimelist takes such a list and
 * writes one timeNode element per point to a file.
 */
package com.obdera.classroom.cdelplayer.paper;

import android.util.Xml;

import com.obdera.frame.utils.TimeUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * 新讲义解析器
 * 
 */
public class NewPaperParser {

	public static Map<String, Object> parsePaperTimelist(
			InputStream result) {
		// Stays null until START_DOCUMENT is seen, so a failure in setInput returns null; a
		// failure later returns whatever keys were put so far.
		Map<String, Object> m = null;
		// Holds the last parsed videotime across nodes, so a node whose videotime is not an
		// integer gets the previous node's start.
		int start = 0;
		TimePoint tp = null;
		List<TimePoint> timeList = null;
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(result, "UTF-8");
			int eventType = parser.getEventType();
			timeList = new ArrayList<TimePoint>();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					m = new HashMap<String, Object>();
					break;
				case XmlPullParser.START_TAG:
					if (parser.getName().equalsIgnoreCase("ReturnCode")) {
						String code = parser.nextText();
						m.put("code", code);
					} else if (parser.getName().equalsIgnoreCase(
							"ReturnHTML")) {
						// Collects the nodeText of all nodes in document order and becomes the
						// "paper" entry.
						StringBuffer html = new StringBuffer();
						eventType = parser.next();
						// 读到ReturnHTML结束标签为止
						while (eventType == XmlPullParser.TEXT
								|| !parser.getName().equalsIgnoreCase(
										"ReturnHTML")) {
							switch (eventType) {
							case XmlPullParser.START_TAG:
								if (parser.getName().equalsIgnoreCase("node")) {
									tp = new TimePoint();
								} else if (parser.getName().equalsIgnoreCase(
										"nodeid")) {
									tp.setId(parser.nextText());
								} else if (parser.getName().equalsIgnoreCase(
										"timestart")) {
									parser.nextText();
								} else if (parser.getName().equalsIgnoreCase(
										"videotime")) {
									try {
										String end = parser.nextText();
										start = Integer.valueOf(end);
									} catch (Exception e) {
										e.printStackTrace();
									}
									tp.setStart(start);
									// Each videotime closes the previous finished node: for
									// videotimes 0, 30, 75 the nodes span 0-30 and 30-75, and the
									// last node's end is never set here.
									int size = timeList.size();
									if (size > 0) {
										timeList.get(size - 1).setEnd(
												start);
									}
								} else if (parser.getName().equalsIgnoreCase(
										"nodeText")) {
									html.append(parser.nextText());
								}
								break;
							case XmlPullParser.END_TAG:
								if (parser.getName().equalsIgnoreCase("node")) {
									// A node is added only at its end tag, so while its videotime
									// is read the list's last item is still the previous node.
									timeList.add(tp);
								}
								break;
							default:
								break;
							}
							eventType = parser.next();
						}
						m.put("paper", html.toString());
						// Both keys are written only when a ReturnHTML element is met; otherwise
						// the map holds at most "code".
						m.put("timelist", timeList);
					}
					break;
				default:
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return m;
	}

	public static void serializeTimelist(List<TimePoint> list, File file) {

		try {
			// A null list leaves the file untouched; otherwise the file is created if needed and
			// written from the start.
			if (list != null) {
				if (!file.exists()) {
					file.createNewFile();
				}

				XmlSerializer serializer = Xml.newSerializer();
				FileOutputStream fos = new FileOutputStream(file);
				try {
				serializer.setOutput(fos, "UTF-8");
				serializer.startDocument("UTF-8", true);
				serializer.startTag("", "ret");
				int len = list.size();

				for (int i = 0; i < len; i++) {
					serializer.startTag("", "timeNode");

					serializer.startTag("", "timestart");
					// Start and end are written as text made by TimeUtil.getString, not as raw
					// numbers.
					serializer.text(TimeUtil.getString(list.get(i).getStart()));
					serializer.endTag("", "timestart");

					serializer.startTag("", "timeEnd");
					serializer.text(TimeUtil.getString(list.get(i).getEnd()));
					serializer.endTag("", "timeEnd");

					serializer.startTag("", "id");
					serializer.text(list.get(i).getId());
					serializer.endTag("", "id");

					serializer.endTag("", "timeNode");
				}

				serializer.endTag("", "ret");
				serializer.endDocument();
				fos.flush();
				} finally {
					// Closed in finally so the stream is released even if serializing throws; the
					// outer catch then only prints the error.
					fos.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
