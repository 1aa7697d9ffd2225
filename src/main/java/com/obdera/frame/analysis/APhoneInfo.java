/*
 * Uploads a device profile and per-network run times to the server. The upload method turns runSP
 * into a JSON string via getBaseInfoJson and stores it on the shared REQUEST_PHONE request type.
 * It then builds a GenericModel whose ApiRequest posts the parameters RequestApi derives from that
 * type. An observer registered before start handles the result: on success it clears the stored
 * app-run value, updates the cache flag for the URL and passes the reply on, and on failure it
 * reports a message. A given callback sees onPreExecute first, then onSuccess or onErr.
 */
package com.obdera.frame.analysis;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyErrorHelper;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.frame.constant.RequestType;
import com.obdera.frame.extra.ApiCache;
import com.obdera.frame.extra.BaseConfig;
import com.obdera.frame.extra.PreferenceManager;
import com.obdera.frame.extra.RequestApi;
import com.obdera.frame.impl.OnCallback;
import com.obdera.frame.log.Logger;
import com.obdera.frame.model.ApiRequest;
import com.obdera.frame.model.Arg;
import com.obdera.frame.model.AsyncObserver;
import com.obdera.frame.model.DataModel;
import com.obdera.frame.model.GenericModel;
import com.obdera.frame.parser.RawParserFactory;
import com.obdera.frame.utils.NetUtil;
import com.obdera.frame.utils.PhoneUtil;

import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 提交手机信息的类
 * 
 */
public class APhoneInfo {
	private static final String TAG = "APhoneInfo";

	private Context context;

	public APhoneInfo(Context context) {
		this.context = context;
	}

	public void upload(String runSP) {
		upload(runSP, null);
	}

	/**
	 * 上传手机信息
	 * 
	 * @param runSP
	 */
	public void upload(String runSP, final OnCallback<String> callback) {
		// Without a network the method returns before anything else, so a callback gets no call at
		// all, not even onPreExecute.
		if (!NetUtil.detectAvailable(context)) {
			return;
		}
		if (callback != null)
			callback.onPreExecute();
		Logger.e(TAG, "upload  APhoneInfo=" + runSP);
		final RequestType requestType = RequestType.REQUEST_PHONE;
		// Assigning arg changes the shared REQUEST_PHONE object; getParams below reads it back
		// through getPostParams when the request is sent.
		requestType.arg = new Arg.Builder().arg1(getBaseInfoJson(runSP))
				.builderArg();
		final RequestApi api = new RequestApi(context);
		final String url = api.getRequestUrl(requestType);
		final GenericModel<String> loader = new GenericModel<String>(
				requestType) {
			@Override
			protected DataModel<String> newDataModel() {
				return new ApiRequest<String>(1, APhoneInfo.this.context, url, this, this) {
					@Override
					protected Response<String> parseNetworkResponse(
							NetworkResponse response) {
						String datas;
						try {
							// The reply body goes through the NO_TYPE parser. If parsing throws,
							// an error response is returned, so the observer's onError runs
							// instead of onChanged.
							datas = (String) RawParserFactory
									.getInstance()
									.getParserByDataType("NO_TYPE")
									.parseObject(APhoneInfo.this.context, null,
											jsonString(response));
						} catch (Exception e) {
							e.printStackTrace();
							return Response.error(new VolleyError());
						}
						return Response.success(datas,
								HttpHeaderParser.parseCacheHeaders(response));
					}

					@Override
					protected Map<String, String> getParams()
							throws AuthFailureError {
						return api.getPostParams(requestType);
					}
				};
			}
		};
		loader.registerDataSetObserver(new AsyncObserver() {
			@Override
			public void onError(Throwable ex) {
				String err = VolleyErrorHelper.getMessage(ex, APhoneInfo.this.context);
				// Falls back to a fixed failure text when no message can be derived from the
				// error.
				if (TextUtils.isEmpty(err))
					err = "提交手机信息失败：";
				Logger.e(TAG, err);
				if (callback != null) {
					callback.onErr(err);
				}
			}

			@Override
			public void onChanged() {
				String ret = loader.getData();
				Logger.i(TAG, "提交手机信息成功：" + ret);
				// Runs only on success, so the stored app-run value is cleared only after the
				// server accepted the upload.
				PreferenceManager.setAppRun("");
				// 更新缓存的标识
				ApiCache.setNowCacheFlag(url);
				if (callback != null) {
					callback.onSuccess(ret);
				}
			}
		});
		loader.start();
	}

	/** 得到基础信息Json串 */
	private String getBaseInfoJson(String runSP) {
		String deviceid = PhoneUtil.getDeviceUniqueID(context);
		String version = PhoneUtil.getPhoneVersion(context);
		String brand = PhoneUtil.getBrandModel(context);
		String resolution = PhoneUtil.getResolution(context);
		String operator = PhoneUtil.getOperator(context);
		String appversion = PhoneUtil.getVerName(context);

		JSONObject jObject = new JSONObject();
		try {
			JSONObject obj = new JSONObject();
			obj.put("deviceid", deviceid);
			Properties prop = BaseConfig.getInstance().getConfig();
			// The platform field is written only when BaseConfig has a loaded configuration.
			if (prop != null) {
				obj.put("platform", "1");
			}
			obj.put("version", version);
			obj.put("brand", brand);
			obj.put("resolution", resolution);

			jObject.put("phone", obj);

			JSONArray jsonArray = new JSONArray();
			// runSP is a comma-separated list of network#runtime pairs. For example,
			// "wifi#120,4g#30" gives two apprun objects, each also carrying the operator and app
			// version, while a piece without '#' is skipped.
			String[] runSPArr = runSP.split(",");
			for (String s : runSPArr) {
				String[] split = s.split("#");
				if (split.length > 1) {
					JSONObject obj1 = new JSONObject();
					String network = split[0];
					String runtime = split[1];
					obj1.put("network", network);
					obj1.put("runtime", runtime);
					obj1.put("operatorer", operator);
					obj1.put("appversion", appversion);
					jsonArray.put(obj1);
				}
			}
			jObject.put("apprun", jsonArray);
			return jObject.toString();
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(TAG, e.toString());
		}
		// Any exception, including a null runSP failing at split, makes the method return an empty
		// string instead of JSON.
		return "";
	}
}
