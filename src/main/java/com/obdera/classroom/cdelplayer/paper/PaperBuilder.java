/*
 * Gets the lecture HTML and its time points for one courseware video and hands them to a
 * PaperBuilderListener. LoadPaper stores path, key and videoid, then with a network connection
 * requests the new-format URL; a failed or non-"1" answer clears isNewPaper and requests the
 * old-format URL, and a failure there falls back to the encrypted paper.xml under path. The
 * isNewPaper flag is shared state that decides which handler a Volley response reaches, and the
 * path and key set by LoadPaper are read by the later callbacks. Time points come from the new
 * response itself, or from Timelist in the old and local cases.
 */
package com.obdera.classroom.cdelplayer.paper;

import android.app.Activity;
import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.InputStreamRequest;
import com.obdera.classroom.R;
import com.obdera.classroom.cdelplayer.PlayerPreference;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.AES;
import com.obdera.frame.crypto.MD5;
import com.obdera.frame.extra.BaseConfig;
import com.obdera.frame.log.Logger;
import com.obdera.frame.utils.DateUtil;
import com.obdera.frame.utils.ImageUtil;
import com.obdera.frame.utils.NetUtil;
import com.obdera.frame.utils.StringUtil;
import com.obdera.frame.utils.XmlUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Random;

import javax.crypto.BadPaddingException;

/**
 * 讲义生成器
 * 
 */
public class PaperBuilder {
	/** 上下文 */
	protected Context context;
	/** 是否是新讲义 */
	protected boolean isNewPaper = true;
	/** 是否是从本地加载的课件讲义*/
	protected boolean isLocalPaper = false;
	protected String cwareID;
	private String TAG = "PapaerBuilder";
	/** 课件的url */
	protected String cwareUrl;
	protected String videoid;
	/** 课件讲义 */
	protected String html;
	protected String path;
	/**
	 * AES key for the local paper.xml, set by LoadPaper.
	 */
	protected String key;
	/** md5的key */
	public static final String M_KEY_END = "md5kcjyKey";
	protected Timelist timelist;
	protected String newUrl = null;
	protected String oldUrl = null;
	protected String oldTimeUrl;
	/**
	 * Read from BaseConfig when the instance is made; supplies the base URLs and PERSONAL_KEY1.
	 */
	protected Properties property = BaseConfig.getInstance().getConfig();
	private PaperBuilderListener paperBuilderListener;
	/**
	 * True only after the local paper was decrypted; picks which listener callback loadLocalPaper
	 * sends.
	 */
	private boolean isReady = false;

	public PaperBuilder(Activity activity, Timelist timelist,
			String cwareID, String cwareUrl, String videoid,
			PaperBuilderListener listener) {
		this.context = activity;
		this.cwareID = cwareID;
		this.cwareUrl = cwareUrl;
		this.videoid = videoid;
		this.timelist = timelist;
		this.paperBuilderListener = listener;
		// Timelist reports its own results to the same listener.
		timelist.setPaperBuilderListener(paperBuilderListener);
	}

	public boolean isNewPaper() {
		return isNewPaper;
	}

	public void setNewPaper(boolean isNewPaper) {
		this.isNewPaper = isNewPaper;
	}

	public String getCwareID() {
		return cwareID;
	}

	public void setCwareID(String cwareID) {
		this.cwareID = cwareID;
	}

	public String getCwareUrl() {
		return cwareUrl;
	}

	public void setCwareUrl(String cwareUrl) {
		this.cwareUrl = cwareUrl;
	}

	public String getVideoid() {
		return videoid;
	}

	public void setVideoid(String videoid) {
		this.videoid = videoid;
	}

	public boolean isLocalPaper() {
		return isLocalPaper;
	}

	/**
	 * False when no Timelist was given.
	 */
	public boolean isLocalTimeList(){
		boolean islocal = false;
		if(timelist!=null){
			islocal = timelist.isLocalTimeList();
		}
		return islocal;
	}
	public String getNewUrl() {
		// Built once and cached: the keytime and random values from the first call are reused
		// until setNewUrl replaces the URL.
		if (!StringUtil.isNotNull(newUrl)) {
			String vid = StringUtil.formatVid(videoid);
			Date date = new Date();
			String datetime = DateUtil.getString(date);
			// The key is the MD5 of cwareID, the formatted vid, the date string and M_KEY_END in
			// that order; keytime carries the same date string.
			String md5value = cwareID + vid + datetime + M_KEY_END;
			String key = MD5.getMD5(md5value);
			Map<String, String> map = new HashMap<String, String>();
			map.put("cwareID", cwareID);
			map.put("id", vid);
			map.put("keytime", datetime);
			map.put("key", key);
			map.put("random", String.valueOf(new Random().nextLong()));
			newUrl = StringUtil.getRequestUrl(
					property.getProperty("classxapi") + "/Netwangxiao/api/GetKcjy.aspx", map);
		}
		return newUrl;
	}

	public void setNewUrl(String newUrl) {
		this.newUrl = newUrl;
	}

	public String getOldUrl() {
		// Cached like getNewUrl; Pkey hashes PERSONAL_KEY1 with the date string that is also sent
		// as Ptime.
		if (!StringUtil.isNotNull(oldUrl)) {
			Map<String, String> map = new HashMap<String, String>();
			String date = DateUtil.getString(new Date());
			String pkey = MD5.getMD5Asp(property.getProperty("PERSONAL_KEY1")
					+ date);
			map.put("Pkey", pkey);
			map.put("Ptime", date);
			map.put("id", StringUtil.formatVid(videoid));
			map.put("pathurl", cwareUrl);
			map.put("random", String.valueOf(new Random().nextLong()));
			oldUrl = StringUtil.getRequestUrl(
					property.getProperty("classapi") + "/wangxiao/api/getKcjy.ashx", map);
		}
		return oldUrl;
	}

	public void setOldUrl(String oldUrl) {
		this.oldUrl = oldUrl;
	}

	public String getOldTimeUrl() {
		// Same parameters as getOldUrl, aimed at the getTime.ashx endpoint instead.
		if (!StringUtil.isNotNull(oldTimeUrl)) {
			Map<String, String> map = new HashMap<String, String>();
			String date = DateUtil.getString(new Date());
			String pkey = MD5.getMD5Asp(property.getProperty("PERSONAL_KEY1")
					+ date);
			map.put("Pkey", pkey);
			map.put("Ptime", date);
			map.put("id", StringUtil.formatVid(videoid));
			map.put("pathurl", cwareUrl);
			map.put("random", String.valueOf(new Random().nextLong()));
			oldTimeUrl = StringUtil.getRequestUrl(
					property.getProperty("classapi") + "/wangxiao/api/getTime.ashx", map);
		}
		return oldTimeUrl;
	}

	public void setOldTimeUrl(String oldTimeUrl) {
		this.oldTimeUrl = oldTimeUrl;
	}

	/** 本地加载讲义 */
	private void loadLocalPaper(String path, String key) {
		// Set before the arguments are checked, so isLocalPaper reads true even when loading
		// fails.
		isLocalPaper = true;

		if (StringUtil.isNotNull(path) && StringUtil.isNotNull(key)) {

			// 讲义文件
			File paperFile = new File(path + File.separator, "paper.xml");
			isReady = false;
			InputStream is = null;
			try {
				is = new FileInputStream(paperFile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Logger.e(TAG, e.toString());
				isReady = false;
				Logger.e(TAG, context.getString(R.string.player_error_not_found_paper));
				// Returns early; no stream was opened, so there is nothing to close.
				paperBuilderListener.onGetPaperFail();
				return;
			}
			String result = XmlUtil.parseInputStream(is);
			try {
				html = AES.decrypt(key, result);
				isReady = true;
			} catch (BadPaddingException e) {
				// On a padding failure the text is decrypted again with the key stored in
				// PlayerPreference under cwareID + videoid; if that key is empty or also fails,
				// isReady stays false.
				Logger.e("FD002", context.getString(R.string.player_error_decrypt_paper));
				try {
					String key_sp = PlayerPreference.getPreference()
							.getString(cwareID + videoid, "");
					if (StringUtil.isNotNull(key_sp)) {
						html = AES.decrypt(key_sp, result);
						isReady = true;
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Logger.e(TAG, e.toString());
				isReady = false;
			}
			// 更新状态
			if (isReady) {
				paperBuilderListener.onGetPaperSuccess(html, true);
				Logger.i(TAG, "读取本地讲义成功并显示");
			} else {
				paperBuilderListener.onGetPaperFail();
			}
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			paperBuilderListener.onGetPaperFail();
		}
	}

	/** 请求讲义 */
	private void requestPapar(String url) {

		// Both listeners check isNewPaper when the response arrives, so the flag, not the URL,
		// picks the handler.
		InputStreamRequest request = new InputStreamRequest(
				Request.Method.GET, url,
				new Response.Listener<InputStream>() {
					@Override
					public void onResponse(InputStream response) {
						if (isNewPaper) {
							onNewPaperLoadSuccess(response);
						} else {
							onOldPaperLoadSuccess(response);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Logger.e(TAG,"请求新讲义错误，继续请求旧讲义"+error.toString());
						if (isNewPaper) {
							onNewPaperLoadFail();
						} else {
							onOldPaperLoadFail();
						}
					}
				});
		
		Logger.i(TAG, "请求讲义url="+url);
		// Queued on the application-wide Volley queue; the callbacks run later.
		BaseApplication.getInstance().addToRequestQueue(request, TAG);
	}

	/** 加载讲义和时间点 */
	public void LoadPaper(String path, String key,String videoid) {
		this.path = path;
		this.key = key;
		this.videoid = videoid;
		// With a network the server is tried first and local files only after both server formats
		// fail; without one the local files are read directly.
		if (NetUtil.detectAvailable(context)) {
			isLocalPaper = false;
			Logger.i(TAG, "开始从服务器加载讲义和时间点");
			// getNewUrl fills the newUrl field, which is why the field is passed on rather than
			// the return value.
			if (StringUtil.isNotNull(getNewUrl())) {
				requestPapar(newUrl);
			} else if (StringUtil.isNotNull(getOldUrl())) {
				requestPapar(oldUrl);
			}
		} else {
			Logger.i(TAG, "开始从本地加载讲义和时间点");
			// 本地加载讲义
			if (StringUtil.isEmpty(key) || StringUtil.isEmpty(path)) {
				Logger.e(TAG, context.getString(R.string.global_error_params));
				paperBuilderListener.onGetPaperFail();
			} else {
				loadLocalPaper(path, key);
				// The local time list is read from the same path with the same key.
				Timelist.getInstance((Activity) context).readLocal(path, key);
			}
		}
	}

	/** 加载新讲义数据成功 */
	public void onNewPaperLoadSuccess(InputStream response) {
		// A null stream does nothing at all: no listener callback and no fallback.
		if (response != null) {
			Map<String, Object> m = NewPaperParser.parsePaperTimelist(response);
			String code = (String) m.get("code");
			// Only code "1" counts as success; any other code, or an empty paper, moves on to the
			// old URL.
			if ("1".equals(code)) {
				isNewPaper = true;
				Logger.i(TAG, "请求新讲义成功并显示");
				html = (String) m.get("paper");

				if (StringUtil.isNotNull(html)) {
					// 下载图片
					new Thread() {
						public void run() {
							try {
								Map<String, String> map = (Map<String, String>) PaperUtil
										.replaceWithDownload(html, path).get(
												"map");
								Iterator<Entry<String, String>> it = map
										.entrySet().iterator();
								while (it.hasNext()) {
									Entry<String, String> next = it.next();
									ImageUtil
											.download(next.getKey(),
													next.getValue());
								}
							} catch (Exception e) {
							}
						};
					}.start();
					// The server HTML is passed unchanged, with isLocal set to true.
					paperBuilderListener.onGetPaperSuccess(html,true);
					List<TimePoint> time_List = (List<TimePoint>) m
							.get("timelist");
					if (time_List != null) {
						paperBuilderListener.onTimeListSuccess(time_List);
					} else {
						paperBuilderListener.onTimeListFail();
					}
				} else {
					Logger.e(TAG,context.getString(R.string.player_error_new_paper));
					onNewPaperLoadFail();
				}
			} else {
				Logger.e(TAG,context.getString(R.string.player_error_new_paper));
				onNewPaperLoadFail();
			}
		}
	}

	/** 加载新讲义数据失败 */
	public void onNewPaperLoadFail() {
		// Clearing the flag first routes the next Volley response to the old-format handlers.
		isNewPaper = false;
		if (StringUtil.isNotNull(getOldUrl())) {
			requestPapar(oldUrl);
		} else {
			onOldPaperLoadFail();
		}
	}

	/** 加载旧讲义数据成功 */
	public void onOldPaperLoadSuccess(final InputStream response) {

		if (response != null) {

			String imageapi = property.getProperty("imageapi");
			
			final String result = XmlUtil.parseInputStream(response);

			// The displayed HTML comes from replaceWithOnline, using cwareUrl and the imageapi
			// base.
			html = PaperUtil.replaceWithOnline(result, cwareUrl, imageapi);

			if (StringUtil.isNotNull(html)) {
				Logger.i(TAG, "请求旧讲义成功并显示");
				isNewPaper = false;

				// 下载图片
				new Thread() {
					public void run() {
						try {
							String imageapi = property.getProperty("imageapi");
							// 在线图片替换截取本地目录替换
							HashMap<String, Object> m = PaperUtil
									.replaceWithDownload(result, cwareUrl,
											path, imageapi);
							if (m != null) {
								String html = (String) m.get("html");
								Map<String, String> map = (Map<String, String>) m
										.get("map");
								Iterator<Entry<String, String>> it = map
										.entrySet().iterator();
								while (it.hasNext()) {
									Entry<String, String> next = it.next();
									ImageUtil
											.download(next.getKey(),
													next.getValue());
								}
							}
						} catch (Exception e) {
						}
					};
				}.start();
				// Time points for the old format are then requested through Timelist, which
				// reports to the same listener.
				paperBuilderListener.onGetPaperSuccess(html, false);
				timelist.loadTimeList(cwareUrl, videoid, path, key);
			} else {
				Logger.e(TAG,context.getString(R.string.player_error_old_paper));
				onOldPaperLoadFail();
			}
		} else {
			Logger.e(TAG,context.getString(R.string.player_error_old_paper));
			onOldPaperLoadFail();
		}
	}

	/** 加载旧讲义数据失败 */
	public void onOldPaperLoadFail() {
		// Local loading is the last fallback and reports failure itself when path or key is empty.
		loadLocalPaper(path, key);
		Timelist.getInstance((Activity) context).readLocal(path, key);
	}
}
