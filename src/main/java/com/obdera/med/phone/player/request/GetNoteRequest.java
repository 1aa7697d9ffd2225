/*
 * Volley GET request that fetches the notes for one course-ware and parses the XML reply into a
 * list of Note objects. parseNotes walks the document and remembers UserID. At a vl element it
 * enters an inner loop that builds one Note per v element until a ret tag appears. deliverResponse
 * passes the list to the success listener. A null stream, a failed parse, or a reply with no vl
 * element all reach the error listener.
 */
package com.obdera.med.phone.player.request;

import android.util.Xml;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.InputStreamRequestWithObject;
import com.obdera.med.phone.course.entity.Note;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * 获取批注的请求
 * 
 */
 public class GetNoteRequest extends
        InputStreamRequestWithObject {

    /**
     * Course-ware ID stamped on every parsed Note, because the reply's own CwareID text is read
     * and discarded.
     */
    private String cwareID;

    public GetNoteRequest(String url, String cwareID,
            Response.Listener<List<Note>> successListener,
            Response.ErrorListener listener) {
        super(Method.GET, url, successListener, listener);
        this.cwareID = cwareID;
    }

    @Override
    protected void deliverResponse(InputStream result) {
        if (result != null) {
            List<Note> datas = parseNotes(result);
            // The list is null when parsing threw or when no vl element appeared. An empty vl
            // block still yields an empty list and counts as success.
            if (datas != null) {
                successListener.onResponse(datas);
                return;
            }
        }
        deliverError(new VolleyError());
    }

    private ArrayList<Note> parseNotes(InputStream is) {
        ArrayList<Note> retList = null;
        Note note = null;
        String userid = null;
        int eventType;
        XmlPullParser xmlPullParser = Xml.newPullParser();
        try {
            xmlPullParser.setInput(is, "UTF-8");
            eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (xmlPullParser.getName().equalsIgnoreCase("code")) {
                            // The code text is consumed and not checked, so the reply code does
                            // not affect the result.
                            xmlPullParser.nextText();
                        } else if (xmlPullParser.getName().equalsIgnoreCase(
                                "UserID")) {
                            // Notes copy userid when their v tag starts, so a UserID must come
                            // before vl to be attached to them.
                            userid = xmlPullParser.nextText();
                        } else if (xmlPullParser.getName().equalsIgnoreCase(
                                "CwareID")) {
                            xmlPullParser.nextText();
                        } else if (xmlPullParser.getName().equalsIgnoreCase(
                                "vl")) {
                            // Each vl tag creates a fresh list, so if several vl blocks appear
                            // only the last one is returned.
                            retList = new ArrayList<Note>();
                            // 文本事件没有标签名，遇到文本时继续读取，直到<ret>标签
                            while (eventType == XmlPullParser.TEXT
                                    || !xmlPullParser.getName().equalsIgnoreCase(
                                            "ret")) {
                                // The vl start event itself passes through this switch first and
                                // matches none of the cases.
                                switch (eventType) {
                                    case XmlPullParser.START_TAG:
                                        if (xmlPullParser.getName()
                                                .equalsIgnoreCase("v")) {
                                            // Each v start creates a new Note. The child tags that
                                            // follow fill in its fields until the matching v end
                                            // adds it.
                                            note = new Note();
                                            note.setCwareID(cwareID);
                                            note.setUserid(userid);
                                        } else if (xmlPullParser.getName()
                                                .equalsIgnoreCase("videoid")) {
                                            note.setVideoID(xmlPullParser.nextText());
                                        } else if (xmlPullParser.getName()
                                                .equalsIgnoreCase("nodeid")) {
                                            note.setNodeID(xmlPullParser.nextText());
                                        } else if (xmlPullParser.getName()
                                                .equalsIgnoreCase("nodetitle")) {
                                            note.setTitle(xmlPullParser.nextText());
                                        } else if (xmlPullParser.getName()
                                                .equalsIgnoreCase("nodecontent")) {
                                            note.setContent(xmlPullParser.nextText());
                                        }
                                        break;
                                    case XmlPullParser.END_TAG:
                                        if (xmlPullParser.getName()
                                                .equalsIgnoreCase("v")) {
                                            retList.add(note);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                // If no ret tag follows, next() eventually reaches END_DOCUMENT,
                                // whose getName is null. The loop condition then throws and
                                // parseNotes returns null.
                                eventType = xmlPullParser.next();
                            }
                        }
                        break;
                }
                eventType = xmlPullParser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Returning null here, rather than a partial list, sends deliverResponse down the
            // error path.
            return null;
        }
        return retList;
    }

}
