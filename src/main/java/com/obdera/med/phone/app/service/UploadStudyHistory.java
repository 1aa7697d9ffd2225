/*
 * Keeps study-history (listening-record) records in step with the server. Records not yet synced
 * are posted as one signed batch, and then the server's copy is fetched and written back locally.
 * upload runs both steps in that order, while uploadLocalHistory() only posts. Both requests go on
 * the application's Volley queue under TAG, and their callbacks chain the next step. When a
 * handler was given, getOnlineHistory ends by sending it empty message 1.
 */
package com.obdera.med.phone.app.service;

import android.content.Context;
import android.os.Handler;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.StringRequestWithBody;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.MD5;
import com.obdera.frame.extra.BaseConfig;
import com.obdera.frame.log.Logger;
import com.obdera.frame.utils.DateUtil;
import com.obdera.frame.utils.StringUtil;
import com.obdera.med.phone.app.entity.PageExtra;
import com.obdera.med.phone.course.history.HistoryRecord;
import com.obdera.med.phone.course.history.UploadHistoryService;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能 上传听课记录
 *
 */
public class UploadStudyHistory {



	private static final String TAG = "SYNC";
	/**
	 * Configuration from BaseConfig. It supplies the course API base, the interface paths, the
	 * signing key and the domain value that picks the time parameter's name.
	 */
	private Properties property;
	/**
	 * Stays null when the one-argument constructor is used, and then no completion message is
	 * sent.
	 */
	private Handler handler;

	public UploadStudyHistory(Context context, Handler handler) {
		this.handler = handler;
		property = BaseConfig.getInstance().getConfig();
	}

	public UploadStudyHistory(Context context) {
		property = BaseConfig.getInstance().getConfig();
	}

	/**
	 * Pending records are posted first, with isSync true, so the fetch runs from that request's
	 * callbacks. With nothing pending, the fetch runs at once, so both paths end in one
	 * getOnlineHistory call with an empty course id.
	 */
	public void upload(String... courseid) {
		List<HistoryRecord> historys = UploadHistoryService.getNotSynHistorys(PageExtra.getUid());
		if (historys != null && historys.size() > 0) {
			uploadLocalHistory(historys, true);
		} else {
			getOnlineHistory("");
		}
	}

	/**
	 * Posts pending records with no follow-up fetch, so the handler gets no message from this
	 * path. It does nothing when no record is pending.
	 */
	public void uploadLocalHistory() {
		List<HistoryRecord> historys = UploadHistoryService.getNotSynHistorys(PageExtra.getUid());
		if (historys != null && historys.size() > 0) {
			uploadLocalHistory(historys, false);
		}
	}

	/**
	 * 上传本地听课记录
	 * 
	 * @param historys
	 */
	private void uploadLocalHistory(final List<HistoryRecord> historys, final boolean isSync) {
		// The endpoint is the configured course API base joined with the save-batch interface
		// path.
		String api = property.getProperty("courseapi") + property.getProperty("COURSE_HISTORY_SAVENEXTBEGINETIME_INTERFACE");
		Logger.v(TAG, "save next begine time batch\n\tapi:" + api);
		StringRequestWithBody request = new StringRequestWithBody(api,
		
        new Response.Listener<String>() {
          @Override
          public void onResponse(String result) {
            Logger.v(TAG, "save next begine time batch\n\tresult:" + result);
            // An empty body skips both the status update and the follow-up fetch.
            if (StringUtil.isNotNull(result)) {
              try {
                JSONObject jsonObject = new JSONObject(result);
                String code = jsonObject.getString("code");
                // Records are marked synced only on code "1". Any other code leaves them pending,
                // so the next call sends them again.
                if ("1".equals(code)) {
                  UploadHistoryService.updateHistorySynStatus();
                }
                // The fetch runs whatever the code was, so a rejected upload still pulls the
                // server's history.
                if (isSync) {
                  getOnlineHistory("");
                }
              } catch (JSONException e) {
                e.printStackTrace();
                // Even malformed JSON still moves on to the fetch when syncing.
                if (isSync) {
                  getOnlineHistory("");
                }
              }
            }
          }
        }, new Response.ErrorListener() {

          @Override
          public void onErrorResponse(VolleyError error) {
            Logger.e(TAG, "上传听课记录失败" + error.toString());
            // A network or HTTP failure keeps records unsynced but still continues to the fetch.
            if (isSync) {
              getOnlineHistory("");
            }
          }

        });

		Map<String, String> map;
		try {
			map = request.getParams();
			String ptime = DateUtil.getString(new Date());
			String history = UploadHistoryService.predHistoryData(historys);
			// The signature is the MD5 of the serialised history, then the timestamp, then the
			// configured key. The same ptime string is sent below, so the signed and the sent time
			// come from one Date.
			String Pkey = MD5.getMD5(history + ptime + property.getProperty("PERSONAL_KEY3"));
			map.put("pkey", Pkey);
		
			// The parameter name for the timestamp depends on the configured domain: one domain
			// value uses "ptime", and every other uses "time".
			if ("@chinaacc.com".equals(property.getProperty("domain"))) {
				map.put("ptime", ptime);
			} else {
				map.put("time", ptime);
			}
			map.put("history", history);
			map.put("platformSource", "1");

		} catch (AuthFailureError e) {
			e.printStackTrace();
		}
		// The request is queued only after its parameters are filled.
		BaseApplication.getInstance().addToRequestQueue(request, TAG);
	}

	/**
	 * Both callers here pass an empty course id. It is part of the signature as well as a query
	 * parameter.
	 */
	public void getOnlineHistory(String courseid) {
		Map<String, String> map = new HashMap<String, String>();
		String ptime = DateUtil.getString(new Date());
		// The signature order here is uid, course id, time, then key, which differs from the
		// upload signature.
		String Pkey = MD5.getMD5(PageExtra.getUid() + courseid + ptime + property.getProperty("PERSONAL_KEY3"));
		map.put("pkey", Pkey);
		map.put("time", ptime);
		map.put("uid", PageExtra.getUid());
		map.put("courseid", courseid);
		map.put("platformSource", "1");
		String api = property.getProperty("courseapi") + property.getProperty("COURSE_HISTORY_GETNEXTBEGINETIMEBATCH_INTERFACE");
		String url = StringUtil.getRequestUrl(api, map);
		Logger.v(TAG, "get next begine time batch\n\turl:" + url);
		StringRequest request = new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				Logger.v(TAG, "get next begine time batch\n\tresult:" + result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					String code = jsonObject.getString("code");
					if ("1".equals(code)) {
						// A missing "history" array throws JSONException and lands in the outer
						// catch, which still sends message 1.
						JSONArray ja = jsonObject.getJSONArray("history");
						int listSize = ja.length();
						for (int i = 0; i < listSize; i++) {
							JSONObject jb = ja.getJSONObject(i);
							HistoryRecord history = new HistoryRecord();
							history.setUid(jb.optString("uid"));
							history.setCwareid(jb.optString("cwareid"));
							history.setVideoid(jb.optString("videoid"));
							// The server's nextBeginTime becomes the local study time, and
							// updateTime becomes the study date.
							history.setStudyTime(jb.optString("nextBeginTime"));
							history.setStudyDate(jb.optString("updateTime"));
							history.setCourseID(jb.optString("courseID"));
							history.setCwid(jb.optString("cwid"));
							// A date that fails to parse skips only that record, and the loop goes
							// on with the rest.
							try {
								// 只保存更新时间早于当前时间的记录
								if (DateUtil.getDate(jb.optString("updateTime")).before(new Date())) {
									UploadHistoryService.updateHistory(history);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						Logger.i(TAG, "同步完成听课记录");
						// Message 1 is sent on every outcome: code "1", a non-"1" code,
						// unparseable JSON and a network error.
						if (handler != null) {
							handler.sendEmptyMessage(1);
						}
					} else if (handler != null) {
						handler.sendEmptyMessage(1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (handler != null) {
						handler.sendEmptyMessage(1);
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.i(TAG, "获取听课记录失败" + error.toString());
				if (handler != null) {
					handler.sendEmptyMessage(1);
				}
			}

		});
		BaseApplication.getInstance().addToRequestQueue(request, TAG);
	}

}
