/*
 * Downloads the subjects and their courses for one major and stores them through the supplied
 * ShoppingDbParsableHelper instead of returning them. getCourse queues a Volley string request. A
 * non-empty body is handed to parseSubjceAndCourse together with majorId, and sendSucMsg(null) is
 * sent only after that call returns. Success carries no payload. An empty body or a network error
 * sends sendFalMsg(null) without calling the helper.
 */
package com.obdera.med.phone.shopping.impl;

import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.med.phone.shopping.api.Api;
import com.obdera.med.phone.shopping.core.CourseGetter;
import com.obdera.med.phone.shopping.data.ShoppingDbParsableHelper;

/**
 * 描述：
 * 实现了Model接口ICourseGet,通过网络获取科目和科目下的课程信息并由
 * ShoppingDbParsableHelper解析保存到数据库,并通过EventHandler回调获取成功/失败
 */
public class SubjectAndCourseGetImpl implements CourseGetter.ICourseGet {
    /** 专业编号 */
    private int majorId;
    /**
     * Supplied by the caller; this class only calls parseSubjceAndCourse on it, from inside the
     * Volley response listener.
     */
    private ShoppingDbParsableHelper dbHelper;

    /**
     * @param dbHelper 数据库解析帮助类
     * @param majorId 专业id
     */
    public SubjectAndCourseGetImpl(ShoppingDbParsableHelper dbHelper,
                                   int majorId) {
        this.dbHelper = dbHelper;
        this.majorId = majorId;
    }


    /**
     * 描述：通过网络获取科目和课程信息，交给dbHelper解析入库
     *
     * @param handler 接口的实现
     */
    @Override
    public void getCourse(final CourseGetter.EventHandler handler) {
        String url = Api.getSubjectAndCourseUrl(majorId);
        Request<String> request = new StringRequest(url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        if (!TextUtils.isEmpty(response)) {
                            dbHelper.parseSubjceAndCourse(response, majorId);
                            handler.sendSucMsg(null);
                        } else {
                            handler.sendFalMsg(null);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        handler.sendFalMsg(null);
                    }
                });
        BaseApplication.getInstance().getRequestQueue().add(request);
    }
}
