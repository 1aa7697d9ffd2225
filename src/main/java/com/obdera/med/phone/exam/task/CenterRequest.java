/*
 * A Volley GET request that hands the raw response bytes to a new background thread. That thread
 * parses Center XML and rewrites the stored centers for the current subject and user inside one
 * database transaction. It reports to the Handler with CENTER_SUCCESS and the parsed list, or
 * CENTER_FAULT. The Volley response itself always carries false and deliverResponse is empty, so
 * callers learn the outcome only through the Handler message.
 */
package com.obdera.med.phone.exam.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.frame.db.DatabaseUtil;
import com.obdera.med.phone.app.entity.PageExtra;
import com.obdera.med.phone.exam.entity.Center;
import com.obdera.med.phone.exam.service.InsertService;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

/**
 * 请求网络解析service
 * 
 */
public class CenterRequest extends Request<Boolean> {
	public static final int CENTER_SUCCESS = 1;
	public static final int CENTER_FAULT = -1;
	private Handler handler;
	private Context context;

	public CenterRequest(Handler handler, Context context, String url,
			Response.ErrorListener errorListener) {
		super(Method.GET, url, errorListener);
		this.handler = handler;
		this.context = context;
	}

	@Override
	protected Response<Boolean> parseNetworkResponse(NetworkResponse response) {
		boolean isInsertSuccess = false;
		try {
			// The bytes are wrapped before the thread starts; the variable is final so the
			// anonymous thread can capture it.
			final InputStream result = new ByteArrayInputStream(response.data);
			// 请求数据完成后解析INPUTSTREAM
			new Thread() {
				@Override
				public void run() {
					ArrayList<Center> centers = parseCenter(context, result);
					Message msg = new Message();
					msg.what = centers != null ? CENTER_SUCCESS : CENTER_FAULT;
					msg.obj = centers;
					// CENTER_FAULT is sent with a null obj when parsing fails.
					handler.sendMessage(msg);
				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returned on every path, whatever the parse outcome.
		return Response.success(isInsertSuccess,
				HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(Boolean isInsertSuccess) {

	}

	public static ArrayList<Center> parseCenter(Context context,
			InputStream result) {
		// Read once so every center written in this run, and the earlier delete, use the same
		// subject and user.
		String courseId = PageExtra.getSubjectid();
		String userID = PageExtra.getUid();
		Center center = null;
		ArrayList<Center> centers = null;
		XmlPullParser parser = Xml.newPullParser();
		try {
			// The delete and every update are made inside this transaction;
			// setTransactionSuccessful is reached only if the whole document parses without an
			// exception.
			DatabaseUtil.getInstance().beginTransaction();
			parser.setInput(result, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					centers = new ArrayList<Center>();
					// Existing centers for this subject and user are removed before any new ones
					// are written.
					InsertService.deleteCenter(courseId, userID);
					break;
				case XmlPullParser.START_TAG:
					if (parser.getName().equalsIgnoreCase("Center")) {
						center = new Center();
					} else if (parser.getName().equalsIgnoreCase("siteCourseID")) {
						// nextText moves the parser to the field's end tag, so the next() at the
						// bottom of the loop skips past it. A field tag that appears before any
						// Center tag finds center null and throws, which ends the parse with a
						// null result.
						String siteCourseID = parser.nextText();
						center.setSiteCourseId(siteCourseID);
					} else if (parser.getName().equalsIgnoreCase("centerID")) {
						center.setCenterID(parser.nextText());
					} else if (parser.getName().equalsIgnoreCase("centerName")) {
						center.setCenterName(parser.nextText());
					} else if (parser.getName().equalsIgnoreCase("centerYear")) {
						center.setCenterYear(parser.nextText());
					} else if (parser.getName().equalsIgnoreCase("centerType")) {
						center.setCenterType(parser.nextText());
					} else if (parser.getName().equalsIgnoreCase("openStatus")) {
						center.setOpenStatus(parser.nextText());
					} else if (parser.getName().equalsIgnoreCase("sequence")) {
						center.setSequence(parser.nextText());
					} else if (parser.getName().equalsIgnoreCase("centerParam")) {
						center.setCenterParam(parser.nextText());
					} else if (parser.getName().equalsIgnoreCase("creator")) {
						center.setCreator(parser.nextText());
					} else if (parser.getName().equalsIgnoreCase("createTime")) {
						center.setCreateTime(parser.nextText());
					} else if (parser.getName().equalsIgnoreCase("description")) {
						center.setDescription(parser.nextText());
					} else if (parser.getName().equalsIgnoreCase("provideUser")) {
						center.setProvideUser(parser.nextText());
					}

					break;
				case XmlPullParser.END_TAG:
					if (parser.getName().equalsIgnoreCase("Center")) {
						center.setCourseId(courseId);
						center.setUserID(userID);
						centers.add(center);
						// A center is stored only once its closing tag is reached, after the
						// subject and user ids have been stamped on it.
						InsertService.updateCenter(center);
					}

					break;
				default:
					break;
				}
				eventType = parser.next();
			}
			DatabaseUtil.getInstance().setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure discards the partial list, so the caller sees null rather than a partly
			// filled result.
			centers = null;
		} finally {
			DatabaseUtil.getInstance().endTransaction();
		}
		return centers;

	}
}
