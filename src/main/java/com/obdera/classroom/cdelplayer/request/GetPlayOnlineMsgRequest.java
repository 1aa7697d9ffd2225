/*
 * Requests an XML notice shown before online video playback and delivers only its message text.
 * getUrl reads the API base and path from the BaseConfig properties. It signs courseware ID, video
 * ID, sid and the current time with an MD5 key. deliverResponse first runs parseUser over the
 * response stream, which fills the code and msg fields. It calls the success listener with msg
 * only when code is "0" and otherwise reports a VolleyError.
 */
package com.obdera.classroom.cdelplayer.request;

import android.util.Xml;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.InputStreamRequestWithObject;
import com.obdera.frame.crypto.MD5;
import com.obdera.frame.extra.BaseConfig;
import com.obdera.frame.utils.DateUtil;
import com.obdera.frame.utils.StringUtil;

import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.xmlpull.v1.XmlPullParser;

/**
 * 在线视频播放消息提示
 * 
 */
public class GetPlayOnlineMsgRequest extends InputStreamRequestWithObject {

	private String cwareID;
	private String videoID;
	private String sid;
	/**
	 * Filled by parseUser and read right after it in deliverResponse; each stays null if its tag
	 * never appears.
	 */
	private String code;
	private String msg;

	public GetPlayOnlineMsgRequest(String cwareID, String videoID,
			String sid, Response.Listener<String> successListener,
			Response.ErrorListener listener) {
		super(Method.GET, "", successListener, listener);
		this.cwareID = cwareID;
		this.videoID = videoID;
		this.sid = sid;
	}

	@Override
	public String getUrl() {
		Properties property = BaseConfig.getInstance().getConfig();
		String api = property.getProperty("courseapi")+ property.getProperty("PLAY_ONLINE_MSG");
		Map<String, String> map = new HashMap<String, String>();
		// pkey = md5(课件ID+视频ID+sid+时间+PERSONAL_KEY3)
		String playUrlTimeStamp = DateUtil.getString(new Date());
		// The time string used here is the same one sent as the time parameter.
		String Pkey = MD5.getMD5(cwareID + videoID + sid + playUrlTimeStamp
				+ property.getProperty("PERSONAL_KEY3"));
		map.put("cwareID", cwareID);
		// The video ID is sent under the parameter name chapterID.
		map.put("chapterID", videoID);
		map.put("sid", sid);
		map.put("pkey", Pkey);
		map.put("time", playUrlTimeStamp);
		return StringUtil.getRequestUrl(api, map);
	}

	@Override
	protected void deliverResponse(InputStream response) {
		parseUser(response);
		// A missing code tag, a parse failure and any code other than "0" all lead to the error
		// path.
		if (StringUtil.isNotNull(code) && code.equals("0")) {
			successListener.onResponse(msg);
		} else {
			deliverError(new VolleyError());
		}
	}

	private void parseUser(InputStream result) {
		// 用Pull获得一个解析器
		XmlPullParser parser = Xml.newPullParser();
		try {
			// 为解析器指定要解析的数据源和字符集
			parser.setInput(result, "UTF-8");
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG: // 开始标签
					// Tag names match case-insensitively, so <CODE> and <Msg> also count; nextText
					// reads the element's text content.
					if (parser.getName().equalsIgnoreCase("code")) {
						code = parser.nextText();
					} else if (parser.getName().equalsIgnoreCase("msg")) {
						msg = parser.nextText();
					} else if (parser.getName().equalsIgnoreCase("timeout")) {
					} else {
						break;
					}
					break;
				case XmlPullParser.END_TAG: // 结束标签
					break;
				default:
					break;
				}
				// 进入下一个元素并触发相应事件
				event = parser.next();
			}

		} catch (Exception e) {
			// Any parse error stops the loop, and the code and msg values read up to that point
			// are kept.
			e.printStackTrace();
		}

	}

}
