/*
 * Sends several AppRunTimeInfo records as one batch. The constructor fetches the shared
 * AppRunTimeInfo singleton. doRequest then, on a new thread, builds JSON from the list, signs the
 * current date string with MD5 and posts it with the singleton's app key. The result goes to the
 * listener. The appkey always comes from the singleton, never from the list entries.
 */
package com.obdera.analysis.task;

import com.obdera.analysis.CdeleduAgent;
import com.obdera.analysis.entity.AppRunTimeInfo;
import com.obdera.analysis.util.HttpUtil;
import com.obdera.analysis.util.JsonUtil;
import com.obdera.analysis.util.Logger;
import com.obdera.analysis.util.MD5;
import com.obdera.analysis.util.TimeUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * @ClassName: UploadMobileInfo
 * @Description:上传公用设配信息
 * 
 */
public class UploadMobileInfo {
	private static final String TAG = "analysis";
	// 获取应用的公用数据，所有应用有的必须有
	private AppRunTimeInfo appRunTimeInfo;
	private RequestResponse listener;
	private String jsonContent;
	private Map<String, String> params = new HashMap<String, String>();

	private List<AppRunTimeInfo> appList = null;

	/**
	 * 构造函数
	 * 
	 * @param appList
	 * @param listener
	 */
	public UploadMobileInfo(List<AppRunTimeInfo> appList,
			RequestResponse listener) {
		super();
		this.appList = appList;
		this.listener = listener;
		// If the singleton does not exist yet, this builds it from CdeleduAgent's static context
		// and mobileSystem, so those must be set before the first construction.
		appRunTimeInfo = AppRunTimeInfo.getInstance(CdeleduAgent.context,
				CdeleduAgent.mobileSystem);
	}

	public void doRequest() {
		new Thread() {
			@Override
			public void run() {
				// A formatted date string, not milliseconds. The same string is both sent as time
				// and hashed into pkey.
				String time = TimeUtil.getCurrentDate();
				String pkey = MD5.getMD5(time + "YOUR_PKEY_SALT");
				// getMobileJson reads appList.get(0), so appList must hold at least one entry;
				// otherwise the thread ends with an exception and neither callback runs.
				jsonContent = JsonUtil.getMobileJson(appList);
				params.put("time", time);
				params.put("pkey", pkey);
				params.put("appkey", appRunTimeInfo.getAppKey());
				params.put("content", jsonContent);
				String url = "http://manage.mobile.example/analysisApi/batchUploadBaseInfo.shtm";
				String result = HttpUtil.getInstance().postUrlContent(url,
						params);
				// The callback fires before the log line, on the worker thread.
				if (result != null) {
					listener.Success(result);
					Logger.i(TAG, "上传应用启动信息成功");
				} else {
					listener.Error();
					Logger.i(TAG, "上传应用启动信息失败");
				}

			}
		}.start();
	}
}
