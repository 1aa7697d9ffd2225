/*
 * Asks the server to open a course for one user and reports the outcome to the pay module's
 * handler. openCourse builds the request URL from the uid given at construction, queues a Volley
 * string request on the application's shared request queue, and returns at once; the result
 * arrives later in one of two listeners. Only a JSON body whose "code" field reads "1" triggers
 * sendSucMsg; every other outcome, a network error included, triggers sendFalMsg.
 */
package com.obdera.med.phone.shopping.impl;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.utils.StringUtil;
import com.obdera.med.phone.shopping.api.Api;
import com.obdera.pay.v1.AccountPayer;

import org.json.JSONObject;

/**
 * 描述：实现了IAccountPay的类，用来完成使用账户支付接口类,
 * 结果通过EventHandler的sendSuc/FalMsg()回调通知。
 */
public class AccountPayImpl implements AccountPayer.IAccountPay {
    private String uid;

    /**
     * @param uid 用户id
     */
    public AccountPayImpl(String uid) {
        this.uid = uid;
    }

    @Override
    public void openCourse(final AccountPayer.EventHandler handler) {
        String url = Api.getOpenCourseUrl(uid);

        /** 请求开通课程 */
        Request<String> request = new StringRequest(url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String json) {
                        // The contains check is a cheap text guard before parsing; a body such as
                        // {"status":1} never reaches the JSON parser and counts as failure.
                        if (StringUtil.isNotNull(json) && json.contains("code")) {
                            try {
                                JSONObject jo = new JSONObject(json);
                                String code = jo.getString("code");
                                if ("1".equals(code)) {
                                    handler.sendSucMsg();
                                } else {
                                    handler.sendFalMsg();
                                }
                            } catch (Exception e) {
                                // Parse errors, including a missing "code" key, end in failure
                                // instead of escaping the listener.
                                handler.sendFalMsg();
                            }
                        } else {
                            handler.sendFalMsg();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        handler.sendFalMsg();
                    }
                });
        BaseApplication.getInstance().getRequestQueue().add(request);

    }
}
