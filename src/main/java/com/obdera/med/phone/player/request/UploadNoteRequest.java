/*
 * Volley POST request that uploads a note to the cwareapi address read from BaseConfig. The XML
 * reply's code element decides the outcome. The text "1" reports success with a null payload.
 * Anything else, including a missing code or a parse failure, goes to the error listener as a
 * plain VolleyError.
 */
package com.obdera.med.phone.player.request;

import android.util.Xml;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.InputStreamRequestWithObject;
import com.obdera.frame.extra.BaseConfig;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

/**
 * 上传批注的请求
 * 
 */
 public class UploadNoteRequest extends InputStreamRequestWithObject {
    public UploadNoteRequest(Response.Listener<Object> successListener,
            Response.ErrorListener listener) {
        // The URL is built from the cwareapi property once, when the request is constructed.
        super(Method.POST, BaseConfig.getInstance().getConfig()
                .getProperty("cwareapi") + "/Course/InsertViewNodeContent",
                successListener, listener);
    }

    @Override
    protected void deliverResponse(InputStream result) {
        // Comparing from the "1" side accepts the null that parseResult returns when no code tag
        // is present.
        if ("1".equals(parseResult(result))) {
            successListener.onResponse(null);
        } else {
            deliverError(new VolleyError());
        }

    }

    /**
     * 解析结果
     * 
     * @param is
     * @return 返回的code值，1时插入成功，没有code时为null，解析失败时为空串
     */
    private String parseResult(InputStream is) {
        String res;
        int eventType;
        XmlPullParser xmlPullParser = Xml.newPullParser();
        try {
            xmlPullParser.setInput(is, "UTF-8");
            eventType = xmlPullParser.getEventType();
            res = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (xmlPullParser.getName().equalsIgnoreCase("code")) {
                            // Parsing continues to the end of the document, so when several code
                            // tags appear the last one wins.
                            res = xmlPullParser.nextText();
                        }
                        break;
                }
                eventType = xmlPullParser.next();
            }
        } catch (Exception e) {
            // An exception yields the empty string, which fails the "1" check the same way a
            // missing code does.
            res = "";
        }
        return res;
    }
}
