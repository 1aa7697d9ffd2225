/*
 * A Volley GET request that turns a chat-history JSON reply into a list of ChatMsg.
 * parseNetworkResponse decodes the body with the charset from the headers, passes the text to
 * parserJSON and always wraps the outcome in Response.success. Parse problems therefore never
 * reach the error listener. They show up as an empty or partly filled list instead.
 * deliverResponse forwards that list to the success listener, if there is one.
 */
package com.obdera.med.phone.user.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.med.phone.user.entity.ChatMsg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取聊天信息的Request
 * 
 */
public class GetChatMsgRequest extends Request<List<ChatMsg>> {

    private Response.Listener<List<ChatMsg>> successListener;

    public GetChatMsgRequest(String url, Response.Listener<List<ChatMsg>> successListener,
            Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        this.successListener = successListener;
    }

    @Override
    protected Response<List<ChatMsg>> parseNetworkResponse(NetworkResponse response) {
        // Stays null only if response is null. Otherwise parserJSON always returns a list,
        // possibly empty.
        List<ChatMsg> chatmsg = null;
        if (response != null) {
            try {
                String result = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                chatmsg = parserJSON(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return Response.success(chatmsg, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(List<ChatMsg> response) {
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
    private List<ChatMsg> parserJSON(String result) {
        List<ChatMsg> lists = new ArrayList<ChatMsg>();
        try {
            JSONObject obj = new JSONObject(result);
            // getString throws when "ret" is absent, and the catch below then yields an empty
            // list.
            String ret = obj.getString("ret");
            if ("1".equals(ret)) {
                // optJSONArray gives null for a missing "msg". array.length() then throws, and an
                // empty list comes back.
                JSONArray array = obj.optJSONArray("msg");
                for (int i = 0; i < array.length(); i++) {
                    ChatMsg c = new ChatMsg();
                    JSONObject item = array.optJSONObject(i);
                    // Every one of the eight keys is required. A missing one aborts the loop, and
                    // the items added so far are returned unreversed.
                    c.setChatmsgid(item.getString("id"));
                    c.setPid(item.getString("pid"));
                    c.setTitle(item.getString("title"));
                    c.setText(item.getString("question"));
                    c.setAnswer(item.getString("answer"));
                    c.setDate(item.getString("createtime"));
                    c.setAnswername(item.getString("replyuser"));
                    c.setAnswertime(item.getString("replytime"));
                    lists.add(c);
                }
                // Flips the server's order, so entries a, b, c arrive at the listener as c, b, a.
                Collections.reverse(lists);
                return lists;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lists;
    }

}
