/*
 * Deprecated variant that fetches the subjects and courses of one major through the same Api URL
 * method as SubjectAndCourseGetImpl, but parses them in memory.
 * ShoppingParser.parseSubjectAndCourse turns a non-empty response into a list of SubjectCell,
 * which is passed to sendSucMsg. An empty body or a Volley error sends sendFalMsg(null). Nothing
 * is written to a database here.
 */
package com.obdera.med.phone.shopping.impl;

import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.med.phone.shopping.api.Api;
import com.obdera.med.phone.shopping.bean.SubjectCell;
import com.obdera.med.phone.shopping.core.CourseGetter;
import com.obdera.med.phone.shopping.parse.ShoppingParser;

import java.util.List;

/**
 * 描述：
 * implement ICourseGet: 获取科目和科目下的课程信息；
 * 弃用
 */
@Deprecated
public class SubjectAndCourseImpl implements CourseGetter.ICourseGet {
	private int majorId;

	public SubjectAndCourseImpl(int majorId) {
		this.majorId = majorId;
	}

	@Override
	public void getCourse(final CourseGetter.EventHandler handler) {
		String url = Api.getSubjectAndCourseUrl(majorId);
		Request<String> request = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (!TextUtils.isEmpty(response)) {
							List<SubjectCell> list = ShoppingParser
									.parseSubjectAndCourse(response);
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
