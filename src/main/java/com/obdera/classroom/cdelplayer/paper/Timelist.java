/*
 * Keeps a video's time points (id, plus start and end from TimeUtil.getSecond) and answers lookups
 * between a playback value and a div id. loadTimeList builds a signed URL for loadCustom, whose
 * Volley response is pull-parsed. If that parse fails, readLocal reparses timepoint.xml from the
 * path saved by the last load. reset runs at the start of each load, so lookups return defaults
 * until a parse completes, and a successful parse calls the listener before setting isReady.
 * getInstance hands out one shared instance until release clears it.
 */
package com.obdera.classroom.cdelplayer.paper;

import android.app.Activity;
import android.util.Xml;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.InputStreamRequest;
import com.obdera.classroom.R;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.MD5;
import com.obdera.frame.extra.BaseConfig;
import com.obdera.frame.impl.IRelease;
import com.obdera.frame.log.Logger;
import com.obdera.frame.utils.DateUtil;
import com.obdera.frame.utils.NetUtil;
import com.obdera.frame.utils.StringUtil;
import com.obdera.frame.utils.TimeUtil;
import com.obdera.frame.utils.XmlUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParser;

public class Timelist implements IRelease {



	private Activity context;

	// 是否加载完成
	private boolean isReady;
	/**
	 * The Activity passed to getInstance is used only when this is null. Later arguments are
	 * ignored until release clears it.
	 */
	private static Timelist INSTANCE;

	// 时间点解析完成后回掉
	private PaperBuilderListener paperBuilderListener;

	// 时间点列表
	private List<TimePoint> timeList;
    /**
     * Set true by readLocal and false by loadTimeList, so it tells which source produced the
     * current list.
     */
    protected boolean isLocalTimeList = false;
    /**
     * Remembered so that a failed network parse can call readLocal with the same path and key.
     */
    private String path;
    private String key;

	public boolean isReady() {
		return isReady;
	}

	public void setReady(boolean isReady) {
		this.isReady = isReady;
	}

	public List<TimePoint> getTimeList() {
		return timeList;
	}

	public void setTimeList(List<TimePoint> timeList) {
		this.timeList = timeList;
	}

	private Properties property;
	private static final String COURSE_TIMELIST_INTERFACE = "/wangxiao/api/getTime.ashx";
	private static final String TAG = "Timelist";


	public Timelist(Activity context) {
		this.context = context;
		property = BaseConfig.getInstance().getConfig();
	}

	public static Timelist getInstance(Activity context) {
		if (INSTANCE == null) {
			INSTANCE = new Timelist(context);
		}
		return INSTANCE;
	}

	public PaperBuilderListener getPaperBuilderListener() {
		return paperBuilderListener;
	}

	public void setPaperBuilderListener(
			PaperBuilderListener paperBuilderListener) {
		this.paperBuilderListener = paperBuilderListener;
	}

	public boolean isEmpty() {
		if (timeList == null || timeList.size() <= 0) {
			return true;
		}
		return false;
	}

    public boolean isLocalTimeList() {
        return isLocalTimeList;
    }

	/** 重置timeList */
	public void reset() {
		// Clears the list in place, so a list obtained earlier through getTimeList is emptied too.
		isReady = false;
		if (timeList != null)
			timeList.clear();
	}

	public String getDivIDByTimePoint(int timePoint) {
		if (isReady && timeList != null) {
			for (TimePoint _timePoint : timeList) {
				int _timestart = _timePoint.getStart();
				int _timeEnd = _timePoint.getEnd();
				// The first point in list order wins, and a point with end 0 matches any value.
				// With (node01, 0, 30) then (node02, 30, 0), 10 gives node01 and 45 gives node02;
				// if node02 came first, it would match both.
				if ((timePoint >= _timestart && timePoint < _timeEnd)
						|| _timeEnd == 0) { // 结束点为0 即为无结束时间
					return _timePoint.getId();
				}
			}
		}
		return "";
	}

	public void loadCustom(String url) {
        // Without a network, nothing is requested and no listener runs.
        if (NetUtil.detectAvailable(context)) {
            InputStreamRequest request = new InputStreamRequest(url,
                    new Response.Listener<InputStream>() {
                        @Override
                        public void onResponse(InputStream response) {
                            // Parsing happens later, inside the Volley response callback, not
                            // before loadCustom returns.
                            if (response != null) {
                                parseTimeList(response);
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed request is only logged: isReady keeps its value, the listener is
                    // not told and no local fallback is tried.
                    Logger.e(TAG, error.toString());

                }
            });
            // Tagging with TAG lets release cancel the request while it is pending.
            BaseApplication.getInstance().addToRequestQueue(request, TAG);
            Logger.i(TAG, "从网络加载时间点，url=" + url);
        } else {
            Logger.i(TAG, "无网络连接");
        }
    }

	public void loadTimeList(String cwareUrl, String videoID,
                             String path, String key) {
        isLocalTimeList = false;
        this.path = path;
        this.key = key;
		// 重置timeList
		reset();
		Map<String, String> map = new HashMap<String, String>();
		String time = DateUtil.getString(new Date());
		// Pkey hashes a fixed prefix with the same time string sent as Ptime, so both must come
		// from this one Date.
		String Pkey = MD5.getMD5Asp("YOUR_PKEY_SALT" + time);
		map.put("Pkey", Pkey);
		map.put("Ptime", time);
		map.put("id", StringUtil.formatVid(videoID));
		map.put("pathurl", cwareUrl);
		// The host is the classapi property read in the constructor; getRequestUrl combines it
		// with the four parameters.
		String api = property.getProperty("classapi") + COURSE_TIMELIST_INTERFACE;
		String url = StringUtil.getRequestUrl(api, map);
		loadCustom(url);
	}

	/** 根据divid获得对应时间点 */
	public int getTimePointByDivID(String divID) {
		if (isReady && timeList != null) {
			int timePoint;

			/** 处理divid格式 */
			if (timeList.size() > 0) {
				String timePointStr = timeList.get(0).getId();
				// Pads divID after node to match the first id's length: with first id node003 and
				// divID node3, the gap of 2 yields node003. Gaps over 3 are left alone.
				if ((timePointStr.length() - divID.length()) == 1) {
					divID = divID.replace("node", "node0");
				} else if ((timePointStr.length() - divID.length()) == 2) {
					divID = divID.replace("node", "node00");
				} else if ((timePointStr.length() - divID.length()) == 3) {
					divID = divID.replace("node", "node000");
				}
			}

			for (TimePoint _timePoint : timeList) {
				if (_timePoint.getId().equals(divID)) {
					timePoint = _timePoint.getStart();
					return timePoint;
				}
			}
		}
		// 0 is returned when not ready or nothing matches, the same value as a point starting at
		// 0.
		return 0;
	}

    /**
     * 从本地读取时间点列表
     */
    public void readLocal(String path, String key) {
        isLocalTimeList = true;
        this.path = path;
        this.key = key;
        if (StringUtil.isNotNull(path)) {
            reset();
            // Same file name that WritePaperFile.WriteTimeList writes.
            File timepointFile = new File(path + File.separator, "timepoint.xml");
            Logger.i("", "readLocal timelist========path=========" + path
                    + File.separator, "timepoint.xml");
            try {
                // A missing file is not treated as an error: nothing is parsed, isReady stays
                // false after reset and the listener is not called.
                if (timepointFile.exists()) {
                    InputStream is = new FileInputStream(timepointFile);
                    try {
                        String result = XmlUtil.parseInputStream(is);
                        Document doc;
                        // On a parse failure isReady stays false from reset and the listener is
                        // told.
                        try {
                            doc = XmlUtil.parseString(result);
                            parseTimeList(doc);
                        } catch (Exception e) {
                            isReady = false;
                            if (paperBuilderListener != null) {
                                paperBuilderListener.onTimeListFail();
                            }
                        }
                    } finally {
                        is.close();
                    }
                }
            } catch (Exception e) {
                isReady = false;
                e.printStackTrace();
            }
        }
    }

    /**
	 * 解析网络返回的时间点列表，失败时读取本地文件
	 */
	private void parseTimeList(InputStream inStream) {
		if (inStream == null) {
			isReady = false;
        }
        TimePoint timePoint = null;
        XmlPullParser parser = Xml.newPullParser();
        try {
            // A new list replaces the old one, so a list handed out earlier is not filled by this
            // parse.
            timeList = new ArrayList<TimePoint>();
            // 设置输入流 并指明编码方式
            parser.setInput(inStream, "UTF-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // Tags match ignoring case. A timeNode start opens a point and its
                        // children fill it with quotes removed; a child tag before any timeNode
                        // throws on the null point and takes the failure path.
                        if (parser.getName().equalsIgnoreCase("timeNode")) {
                            timePoint = new TimePoint();
                        } else if (parser.getName().equalsIgnoreCase("id")) {
                            timePoint.setId(parser.nextText().replace("\"", ""));
                        } else if (parser.getName().equalsIgnoreCase("timestart")) {
                            int timestart = TimeUtil.getSecond(parser.nextText()
                                    .replace("\"", ""));
                            timePoint.setStart(timestart);
                        } else if (parser.getName().equalsIgnoreCase("timeEnd")) {
                            int timeEnd = TimeUtil.getSecond(parser.nextText()
                                    .replace("\"", ""));
                            timePoint.setEnd(timeEnd);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (parser.getName().equalsIgnoreCase("timeNode")) {
                            // Points are added as closed; unlike the Document parser, a point
                            // whose start equals its end is kept.
                            timeList.add(timePoint);
                        }
                        break;
                }
                eventType = parser.next();
            }
            // The listener runs before isReady becomes true, in both parsers, so lookups made
            // inside onTimeListSuccess still return defaults.
            if (paperBuilderListener != null) {
                paperBuilderListener.onTimeListSuccess(timeList);
            }
            isReady = true;
            Logger.i(TAG, "时间点解析成功");
        } catch (Exception e) {
            e.printStackTrace();
            Logger
                    .e(TAG, context.getString(R.string.player_error_timelist_parse));
            isReady = false;
            // Falls back to the saved path. There, a parse failure calls onTimeListFail, but a
            // missing file leaves the listener uncalled.
            readLocal(path, key);
        }
    }

	private void parseTimeList(Document result) {
		if (result == null) {
			isReady = false;
		}
		try {
			timeList = new ArrayList<TimePoint>();

			Element root = result.getDocumentElement();
			// Element lookup is case-sensitive, so both timeNode and timenode are tried; id,
			// timestart and timeEnd must match exactly.
			NodeList items = root.getElementsByTagName("timeNode");
			if (items == null
					|| (items != null && items.getLength() == 0)) {
				items = root.getElementsByTagName("timenode");
			}
			int len = items.getLength();
			for (int i = 0; i < len; i++) {
				Element element = (Element) items.item(i);
				TimePoint timePoint = new TimePoint();

				Node idNode = element.getElementsByTagName("id").item(0);
				if (idNode != null && idNode.getFirstChild() != null) {
					String id = idNode.getFirstChild().getNodeValue();
					// A value containing a quote loses its first and last characters, so "node01"
					// becomes node01.
					if (StringUtil.isNotNull(id) && id.contains("\"")) {
						id = id.substring(1, id.length() - 1);
					}
					timePoint.setId(id);
				}

                String start = "";
                Node timestartNode = element.getElementsByTagName("timestart").item(0);
                if (timestartNode != null && timestartNode.getFirstChild() != null) {
                    start = timestartNode.getFirstChild().getNodeValue();
                    if (StringUtil.isNotNull(start) && start.contains("\"")) {
                        start = start.substring(1, start.length() - 1);
                    }
                    int timestart = TimeUtil.getSecond(start);
					timePoint.setStart(timestart);
				}

                String end = "";
                Node timeEndNode = element.getElementsByTagName("timeEnd").item(0);
                if(timeEndNode != null && timeEndNode.getFirstChild() != null) {
                    end = timeEndNode.getFirstChild().getNodeValue();
                    if (StringUtil.isNotNull(end) && end.contains("\"")) {
                        end = end.substring(1, end.length()- 1 );
                    }
                    int timeEnd = TimeUtil.getSecond(end);
					timePoint.setEnd(timeEnd);
				}

                // The raw strings are compared before conversion, so a point with both times
                // missing (both empty) is dropped too.
                if (!end.equals(start)) { // 起止时间相同的时间点不加入列表
                    timeList.add(timePoint);
                }
            }
            if (paperBuilderListener != null) {
				paperBuilderListener.onTimeListSuccess(timeList);
			}
			isReady = true;
			Logger.i(TAG, "时间点解析成功");
		} catch (Exception e) {
			e.printStackTrace();
			isReady = false;
			Logger
					.e(TAG, context.getString(R.string.player_error_timelist_parse));
			// Unlike the stream parser, there is no local fallback; the listener is told instead.
			if (paperBuilderListener != null) {
				paperBuilderListener.onTimeListFail();
			}
		}
	}

	@Override
	public void release() {
		// The next getInstance builds a new instance, and lookups on this one see timeList null
		// and return defaults.
		context = null;
		timeList = null;
		INSTANCE = null;
		BaseApplication.getInstance().cancelPendingRequests(TAG);
	}
}
