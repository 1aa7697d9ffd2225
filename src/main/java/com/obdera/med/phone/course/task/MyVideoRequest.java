/*
 * Defines a Volley request for the course detail XML of one courseware, plus the parser that turns
 * that XML into videos and chapter parts. The URL is not fixed when the request is built; getUrl
 * recomputes it on each call with a fresh signed time and a random value. deliverResponse parses
 * the stream and passes a HashMap with "videos" and "videoParts" to the success listener, or
 * reports a VolleyError when parsing fails. VideoThread reads those same two keys to store the
 * result.
 */
package com.obdera.med.phone.course.task;

import android.util.Xml;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.InputStreamRequestWithObject;
import com.obdera.frame.crypto.MD5;
import com.obdera.frame.extra.BaseConfig;
import com.obdera.frame.utils.DateUtil;
import com.obdera.frame.utils.StringUtil;
import com.obdera.frame.utils.TimeUtil;
import com.obdera.med.phone.app.entity.PageExtra;
import com.obdera.med.phone.course.entity.Video;
import com.obdera.med.phone.course.entity.VideoPart;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

import org.xmlpull.v1.XmlPullParser;

public class MyVideoRequest extends InputStreamRequestWithObject {

    /**
     * Sent to the server as the classid parameter.
     */
    private String cwID;

    public MyVideoRequest(String cwID, Response.Listener<HashMap> successListener, Response.ErrorListener listener) {
        // The empty URL passed to the parent is never used for the request, because getUrl is
        // overridden to build the real one.
        super(Method.GET, "", successListener, listener);
        this.cwID = cwID;
    }

    @Override
    protected void deliverResponse(InputStream inputStream) {
        // parseMyVideos returns null only when an exception is thrown, and that case is turned
        // into an error for the error listener.
        HashMap videoAndPart = parseMyVideos(inputStream);
        if (videoAndPart != null) {
            successListener.onResponse(videoAndPart);
        } else {
            deliverError(new VolleyError());
        }
    }

    @Override
    public String getUrl() {
        Properties property = BaseConfig.getInstance().getConfig();
        Map<String, String> map = new HashMap<String, String>();
        String time = DateUtil.getString(new Date());
        // Pkey is the ASP-style MD5 of the PERSONAL_KEY1 config value followed by the same time
        // string that is sent as Ptime.
        String Pkey = MD5.getMD5Asp(property.getProperty("PERSONAL_KEY1") + time);

        map.put("Pkey", Pkey);
        map.put("Ptime", time);
        map.put("classid", cwID);
        map.put("sid", PageExtra.getSid());
        map.put("type", "0");
        // Buyers send GetType "2" together with their UserName; all other users send GetType "1"
        // and no user name.
        if (PageExtra.isBuy()) {
            map.put("GetType", "2");
            map.put("UserName", PageExtra.getUserName());
        } else {
            map.put("GetType", "1");
        }
        // A new random long is added every time getUrl runs, so two calls never have to return the
        // same URL.
        map.put("random", String.valueOf(new Random().nextLong()));

        String url = StringUtil.getRequestUrl(property.getProperty("cwareapi")
                + "/Course/getCourseDetail", map);

        return url;
    }

    /**
     * 解析我的视频的xml
     */
    public static HashMap parseMyVideos(InputStream inStream) {
        // Holds the text of the most recent title tag, which is used as the fallback name for a
        // video whose videoname is blank.
        String tempTitle = "";
        List<Video> videos = null;
        Video video = null;
        XmlPullParser parser = Xml.newPullParser();
        HashMap hashMap = new HashMap();
        // Stays null unless a chapterlist tag appears; if there are several, each one replaces the
        // list built by the one before.
        ArrayList<VideoPart> videoParts = null;
        VideoPart videoPart = null;
        try {
            parser.setInput(inStream, "UTF-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        // The list is created only on START_DOCUMENT. If setInput throws, no map
                        // is returned.
                        videos = new ArrayList<>();
                        break;
                    case XmlPullParser.START_TAG:
                        // Tag names are compared case-insensitively, and each field is set on the
                        // video opened by the latest courseware start tag.
                        if (parser.getName().equalsIgnoreCase("courseware")) {
                            video = new Video();
                        } else if (parser.getName().equalsIgnoreCase("NodeID")) {
                            video.setVideoID(parser.nextText());
                        } else if (parser.getName().equalsIgnoreCase("chapterid")) {
                            video.setPartid(parser.nextText());
                        } else if (parser.getName().equalsIgnoreCase("videourl")) {
                            video.setVideoUrl(parser.nextText());
                        } else if (parser.getName().equalsIgnoreCase("audiourl")) {
                            video.setAudioUrl(parser.nextText());
                        } else if (parser.getName().equalsIgnoreCase("videotype")) {
                            video.setVideoType(parser.nextText());
                        } else if (parser.getName().equalsIgnoreCase("demotype")) {
                            video.setDemotype(parser.nextText());
                        } else if (parser.getName().equalsIgnoreCase("title")) {
                            tempTitle = parser.nextText();
                        } else if (parser.getName().equalsIgnoreCase("videoname")) {
                            String currentTitle = parser.nextText();
                            // A videoname of "  " falls back to the stored title, while a
                            // videoname of "Intro" is used as given.
                            if (currentTitle.trim().equals("")) {
                                video.setVideoName(tempTitle);
                            } else {
                                video.setVideoName(currentTitle);
                            }
                        } else if (parser.getName().equalsIgnoreCase("videoHDurl")) {
                            video.setVideoHDUrl(parser.nextText());
                        } else if (parser.getName().equalsIgnoreCase("videozipurl")) {
                            video.setZipVideoUrl(parser.nextText());
                        } else if (parser.getName().equalsIgnoreCase("audiozipurl")) {
                            video.setZipAudioUrl(parser.nextText());
                        } else if (parser.getName().equalsIgnoreCase("videoHDzipurl")) {
                            video.setZipVideoHDUrl(parser.nextText());
                        } else if (parser.getName().equalsIgnoreCase("length")) {
                            // The length text is converted to seconds by TimeUtil.getSecond before
                            // it is stored.
                            video.setLength(TimeUtil.getSecond(parser.nextText()));
                        }
                        // 解析视频章节信息
                        else if (parser.getName().equalsIgnoreCase("chapterlist")) {
                            videoParts = new ArrayList<>();
                            // The first pass sees the chapterlist start tag itself, which matches
                            // none of the inner cases, and the loop then consumes events until the
                            // chapterlist end tag.
                            do {
                                switch (eventType) {
                                    case XmlPullParser.START_TAG:
                                        if (parser.getName().equalsIgnoreCase("c")) {
                                            videoPart = new VideoPart();
                                        } else if (parser.getName().equalsIgnoreCase("chapterid")) {
                                            videoPart.setPartID(parser.nextText());
                                        } else if (parser.getName().equalsIgnoreCase("chaptertname")) {
                                            videoPart.setPartName(parser.nextText());
                                        }
                                        break;
                                    case XmlPullParser.END_TAG:
                                        if (parser.getName().equalsIgnoreCase("c")) {
                                            // A part is added to the list only when its closing c
                                            // tag is reached, so its ID and name have been read by
                                            // then.
                                            videoParts.add(videoPart);
                                        }
                                        break;
                                }
                                eventType = parser.next();
                                // Text events have no tag name, so they are skipped before getName
                                // is called on the event.
                                if (eventType == XmlPullParser.TEXT) {
                                    continue;
                                }
                                // The loop leaves the parser on the chapterlist end tag, and the
                                // outer parser.next() then moves past it.
                                if (parser.getName().equalsIgnoreCase("chapterlist")) {
                                    break;
                                }

                            } while (true);
                        }

                        break;
                    case XmlPullParser.END_TAG:
                        if (parser.getName().equalsIgnoreCase("courseware")) {
                            // Every video that completes gets a free flag of 1 before the type
                            // check.
                            video.setFreeFlag(1);
                            // A video whose type is "3" is dropped, but its object is still reset
                            // below.
                            if (!"3".equals(video.getVideoType())) {
                                // 过滤视频类型3
                                videos.add(video);
                            }
                            video = null;
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A null result here makes deliverResponse report an error instead of a partial map.
            return null;
        }
        hashMap.put("videos", videos);
        hashMap.put("videoParts", videoParts);
        return hashMap;
    }
}
