/*
 * A Volley GET request that pulls the last chat time out of a JSON reply. It reuses StringRequest
 * but overrides parsing. The delivered string is the reply's "msg" value when "ret" is "1" and
 * StringUtil.isNotNull accepts it. In every other case, including bad JSON or a decode failure,
 * the delivered value is null. Success is still reported, so the error listener never sees parse
 * failures.
 */
package com.obdera.med.phone.user.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.obdera.frame.utils.StringUtil;

import org.json.JSONObject;

/**
 * 获取上次聊天信息的时间Request
 * 
 * 
 */
public class GetChatTimeRequest extends StringRequest {

    private Response.Listener<String> successListener;

    public GetChatTimeRequest(String url, Response.Listener<String> successListener, Response.ErrorListener errorListener) {
        super(Method.GET, url, successListener, errorListener);
        // A copy is kept because deliverResponse is overridden and calls it directly.
        this.successListener = successListener;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String lastTime = null;
        if (response != null) {
            try {
                String result = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                if (result != null) {
                    lastTime = parserJSON(result);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return Response.success(lastTime, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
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
    private String parserJSON(String result) {
        try {
            JSONObject json = new JSONObject(result);
            String ret = json.getString("ret");
            if ("1".equals(ret)) {
                // getString throws if "msg" is missing, and the catch then falls through to null.
                String string = json.getString("msg");
                if (StringUtil.isNotNull(string)) {
                    return string;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
