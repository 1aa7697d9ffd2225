/*
 * A Volley GET request that turns a course-list JSON reply into Subject items for nearby users. It
 * follows the same pattern as the chat-history request. Parsing always ends in Response.success,
 * and failures show up as an empty or partial list. A "code" of "1" maps each "courseList" entry's
 * "title" to name and "courseID" to SId, keeping the server's order. Any other code logs the
 * reply's "msg" under the tag "near" and yields an empty list.
 */
package com.obdera.med.phone.user.request;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.med.phone.course.entity.Subject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取附近学员科目列表的Request
 * 
 * 
 */
public class NearByUserSubjectRequest extends Request<List<Subject>> {

    private Response.Listener<List<Subject>> successListener;

    public NearByUserSubjectRequest(String url, Response.Listener<List<Subject>> successListener,
            Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        this.successListener = successListener;
    }

    @Override
    protected Response<List<Subject>> parseNetworkResponse(NetworkResponse response) {
        // Stays null only for a null response. parserJSON never returns null.
        List<Subject> subject = null;
        if (response != null) {
            try {
                String result = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                subject = parserJSON(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return Response.success(subject, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(List<Subject> response) {
        if (successListener != null) {
            successListener.onResponse(response);
        }
    }

    /**
     * 解析JSON数据
     * 
     * @param result
     * @return
     */
    private List<Subject> parserJSON(String result) {
        List<Subject> lists = new ArrayList<Subject>();
        try {
            JSONObject obj = new JSONObject(result);
            String code = obj.getString("code");
            if ("1".equals(code)) {
                // A missing array makes length() throw, and the catch returns the empty list.
                JSONArray array = obj.optJSONArray("courseList");
                for (int i = 0; i < array.length(); i++) {
                    Subject c = new Subject();
                    JSONObject item = array.optJSONObject(i);
                    // A missing "title" or "courseID" stops the loop, and the subjects parsed so
                    // far are returned.
                    c.setName(item.getString("title"));
                    c.setSId(item.getString("courseID"));
                    lists.add(c);
                }
                return lists;
            } else {
                // optString with a "" default means a reply without "msg" still logs and does not
                // throw.
                Log.e("near", obj.optString("msg", ""));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lists;
    }
}
