/*
 * Loads the course list for one subject id and hands the parsed list to CourseGetter's handler.
 * getCourse queues a Volley string request on the application's shared queue and returns. A
 * non-empty body is passed to ShoppingParser.parseCourseList with a second argument of 0, and the
 * resulting list is reported as success. An empty or null body, or a network error, reports
 * failure with null.
 */
package com.obdera.med.phone.shopping.impl;

import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.med.phone.shopping.api.Api;
import com.obdera.med.phone.shopping.bean.CourseCell;
import com.obdera.med.phone.shopping.core.CourseGetter;
import com.obdera.med.phone.shopping.parse.ShoppingParser;

import java.util.List;

/**
 * 描述：实现ICourseGet的类, 在该类中,进行网络请求与解析,获取课程信息；
  并且在获取成功/失败的回调中调用CourseGetter中的EventHandler相应的sendSucMsg/FalMsg()
  方法。
 */
public class CourseGetImpl implements CourseGetter.ICourseGet {
	/** 科目编号 */
	private String courseId;

	/**
	 * @param courseId
	 *            科目编号
	 */
	public CourseGetImpl(String courseId) {
		this.courseId = courseId;
	}

	@Override
	public void getCourse(final CourseGetter.EventHandler handler) {
		String url = Api.getCourseListUrl(courseId);
		Request<String> request = new StringRequest(url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						if (!TextUtils.isEmpty(response)) {
							List<CourseCell> list = ShoppingParser
									.parseCourseList(response, 0);
							handler.sendSucMsg(list);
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
