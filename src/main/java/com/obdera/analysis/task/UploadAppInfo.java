/*
 * Posts an already-built JSON string on a new background thread and reports the outcome to the
 * RequestResponse listener. The request is signed with an MD5 of the current millisecond time
 * joined to a constant key. HttpUtil's null result is the only failure signal.
 */
package com.obdera.analysis.task;

import com.obdera.analysis.config.IConstants;
import com.obdera.analysis.util.HttpUtil;
import com.obdera.frame.crypto.MD5;
import com.obdera.frame.log.Logger;
import com.obdera.frame.utils.TimeUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * @ClassName: UploadAppInfo
 * @Description:向服务器上传用户APP操作信息
 * 
 */
public class UploadAppInfo {
	private static final String TAG = "analysis";
	private RequestResponse listener;
	private String jsonContent;
	/**
	 * One map per object: a second doRequest call writes the same three keys again from another
	 * thread.
	 */
	private Map<String,String> params = new HashMap<String,String>();
	
	/**
	 * 构造函数
	 * @param jsonContent
	 * @param listener
	 */
	public UploadAppInfo(String jsonContent, RequestResponse listener) {
		super();
		this.jsonContent = jsonContent;
		this.listener = listener;
	}


	public void doRequest(){
		new Thread(){
			@Override
			public void run() {
				
				long time = TimeUtil.getTimemillisecond();
				// pkey and submittime come from the same time value, so the timestamp sent is
				// exactly the one that was hashed.
				String pkey = MD5.getMD5(time+IConstants.APP_DATA_KEY);
				params.put("jsonstr", jsonContent);
				params.put("pkey", pkey);
				params.put("submittime", time+"");
				String url = "http://data.example/CollectMobileData";
				String result = HttpUtil.getInstance().postUrlContent(url,params);
				// Both callbacks run on this worker thread, not the caller's. listener must be
				// non-null.
				if (result!=null) {
					Logger.i(TAG,"上传应用操作信息成功");
					listener.Success(result);
				}else {
					Logger.i(TAG,"上传应用操作信息失败");
					listener.Error();
				}
				
			}
		}.start();
	}
	

}
