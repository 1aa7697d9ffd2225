/*
 * Sends the current user's stored study-behavior records in one signed request to the course
 * server and deletes them locally once the server replies with code 1. upload reads the records as
 * a single string from StudyBehaviorAnalysisService, fills the request parameters and queues the
 * request. An optional Handler learns that the attempt finished through message 2.
 */
package com.obdera.med.phone.app.service;

import android.content.Context;
import android.os.Handler;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequestWithBody;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.MD5;
import com.obdera.frame.extra.BaseConfig;
import com.obdera.frame.log.Logger;
import com.obdera.frame.utils.DateUtil;
import com.obdera.frame.utils.PhoneUtil;
import com.obdera.frame.utils.StringUtil;
import com.obdera.med.phone.app.entity.PageExtra;

import java.util.Date;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @function:上传学习行为 classname: UploadStudyBehavior
 */
public class UploadStudyBehavior {
	/**
	 * Stays null when the one-argument constructor is used, so every send checks it first.
	 */
	private Handler handler;
	/**
	 * Used only to read the device id that selects which records are uploaded.
	 */
	private Context context;
	private static final String TAG = "SYNC";
	
	public UploadStudyBehavior(Context context,Handler handler){
		this.handler = handler;
		this.context = context;
	}
	public UploadStudyBehavior(Context context){
		this.context = context;
	}

	/**
	 * The varargs argument is not read; when the stored record string is empty nothing is sent and
	 * the handler gets no message.
	 */
	public void upload(String... strings) {

		try {
			
			Properties property = BaseConfig.getInstance().getConfig();
			String json = StudyBehaviorAnalysisService
					.selectAllRecordOfUser(PageExtra.getUid(), PhoneUtil.getDeviceUniqueID(context));
			Logger.v(TAG, "save cware kcjy time\n\tdata:" + json);
			if (StringUtil.isEmpty(json)) {
				Logger.w(TAG, PageExtra.getUid() + "的听课记录为空");
			}
			else{
				String api = property.getProperty("courseapi")
						+ property.getProperty("COURSE_STUDY_ACTION_STATISTICS");
				Logger.v(TAG, "save cware kcjy time\n\tapi:" + api);
				StringRequestWithBody request = new StringRequestWithBody(
						api, new Response.Listener<String>() {
							@Override
							public void onResponse(String result) {
								Logger.v(TAG, "save cware kcjy time\n\tresult:" + result);
								if (result != null) {
									try {
										JSONObject jsonObj = new JSONObject(
												result);

										String code = jsonObj
												.getString("code");
										if (code != null
												&& code.equalsIgnoreCase("1")) {
											// The uploaded records are deleted only after the server
											// returns code 1. On any other code they stay for the
											// next upload.
											StudyBehaviorAnalysisService
													.deleteRecordOfUser(PageExtra
															.getUid(), json);
											Logger.i(TAG, "code:"+code+" 删除用户的学习记录"
													+ PageExtra.getUid());
											Logger.i(TAG, "同步完成学习行为数据");
											// Message 2 is sent on success, on a server error code,
											// on a network error and when the reply fails to parse,
											// but not when the reply is null. The handler may be null when
											// the one-argument constructor was used.
											if (handler != null) {
												handler.sendEmptyMessage(2);
											}
										} else {
											// The failure code is logged and the records are kept
											// for a later upload.
											Logger.e(TAG, "提交用户学习记录错误"
													+ jsonObj.getString("code"));
											if (handler != null) {
												handler.sendEmptyMessage(2);
											}
										}

									} catch (JSONException e) {
										e.printStackTrace();
										if (handler != null) {
											handler.sendEmptyMessage(2);
										}
									}
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								Logger.e("SYNC", "提交用户学习记录错误"+error.toString());
								if (handler != null) {
									handler.sendEmptyMessage(2);
								}
							}
						});
				// pkey is the MD5 of uid, time and PERSONAL_KEY3, and those same uid and time
				// values are sent with it so the server can check it.
				String time = DateUtil.getString(new Date());
				String pkey = MD5.getMD5(PageExtra.getUid() + time
						+ property.getProperty("PERSONAL_KEY3"));
				try {
					// The parameters are put into the map that getParams returns, before the
					// request is queued.
					Map<String, String> map = request.getParams();
					map.put("time", time);
					map.put("pkey", pkey);
					map.put("uid", PageExtra.getUid());
					map.put("studyKcjyTime", json);
					// testString only feeds the log line below.
					String testString = request.getUrl() + "?"+ map.toString();
					Logger.i(TAG, testString);
				} catch (AuthFailureError e) {
					e.printStackTrace();
				}

				BaseApplication.getInstance().addToRequestQueue(request,
						TAG);
			}
			
		} catch (Exception e) {
			// An exception while reading records or building the request is printed, nothing is
			// queued, and the handler gets no message.
			e.printStackTrace();
		}
	}
}
