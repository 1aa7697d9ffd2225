/*
 * Volley GET request that deletes a note and reads the XML reply as a stream. deliverResponse
 * parses the reply's code element. A code of 1 reports success with a null payload. Anything else
 * goes to the error listener as a plain VolleyError.
 */
package com.obdera.med.phone.player.request;

import android.util.Xml;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.InputStreamRequestWithObject;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

/**
 * 删除批注的请求
 * 
 */
 public class DeleteNoteRequest extends InputStreamRequestWithObject {

    public DeleteNoteRequest(String url, Response.Listener successListener,
            Response.ErrorListener listener) {
        super(Method.GET, url, successListener, listener);
    }

    @Override
    protected void deliverResponse(InputStream result) {
        // Any code other than 1 counts as failure, including the -1 that parsing returns when it
        // fails.
        if (parseUser(result) == 1) {
            successListener.onResponse(null);
        } else {
            deliverError(new VolleyError());
        }
    }

    /**
     * 解析删除批注
     * 
     * @param result
     * @return 返回的code值，1时删除成功，解析失败时为-1
     */
    private int parseUser(InputStream result) {
        int eventType;
        XmlPullParser xmlPullParser = Xml.newPullParser();
        try {
            xmlPullParser.setInput(result, "UTF-8");
            eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // Returns at the first code tag found anywhere in the document, so later
                        // tags are never read.
                        if (xmlPullParser.getName().equalsIgnoreCase("code")) {
                            String Str = xmlPullParser.nextText();
                            // Integer.valueOf throws on non-numeric text, and the catch below
                            // turns that into -1, as it does for XML errors.
                            return Integer.valueOf(Str);
                        }
                        break;
                }
                eventType = xmlPullParser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

}
