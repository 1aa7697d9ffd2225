package com.obdera.classroom.cwarepackage.download;

import com.obdera.classroom.cwarepackage.BaseVideo;
import com.obdera.frame.log.Logger;
import com.obdera.frame.utils.StringUtil;

import java.util.Random;

/**
 * Description:下载和在线播放地址获取类
 */

public class DownloadUrlUtil {
	public static final String HTTP_RES = "http://res";
	public static final String HTTP_8080 = "http://v.media.example:8080";
	public static final String HTTP_MOBILE = "http://mobile";
	public static final String RTSP_REAL = "rtsp://real";
	public static final String DOWNLAOD_ZIP_HEADER = "http://down.media.example";
	public static final String DOWNLOAD_HEADER = "http://res.media.example";
	public static final String MOBILE_HEADER = "http://mobile.media.example";
	public static final String ONLINE_HEADER = "rtsp://real.media.example";
	
	/*** 检测url的正确性****/
	public static boolean detectUrl(String url) {
		// Accepts any string that starts with "http" or "rtsp", so https URLs pass as well; null
		// returns false.
		if (url != null && url != "" &&(url.startsWith("http") || url.startsWith("rtsp")))
			return true;
		else
			return false;
	}

	/**
	 * http转rtsp串
	 */
	public static String getRtsp(String url) {
		return url.replaceAll("http", "rtsp").replaceAll(":8080", "");
	}

	/**
	 * 获取在线播放的地址
	 * 
	 * @return
	 */
	public static String getOnlineUrl(String url) {

		if (url.startsWith("rtsp")) {
			return url;
		} else {
			if (url.startsWith(DownloadUrlUtil.HTTP_RES)) { // http://res
				url = url.replaceFirst(DownloadUrlUtil.HTTP_RES,
						DownloadUrlUtil.RTSP_REAL);
			} else if (url.startsWith(DownloadUrlUtil.HTTP_MOBILE)) {// http://mobile
				url = url.replaceFirst(DownloadUrlUtil.HTTP_MOBILE,
						DownloadUrlUtil.RTSP_REAL);
			} else if (url.startsWith("http://v")) {
				url = url.replaceFirst(DownloadUrlUtil.HTTP_8080,
						ONLINE_HEADER);
			} else if (url.startsWith("http")) {
				// 已是完整地址，保持不变
			} else {
				// 路径不以http开头
				if (url.startsWith("/")) {
					url = DownloadUrlUtil.ONLINE_HEADER + url;
				} else {
					url = DownloadUrlUtil.ONLINE_HEADER + "/" + url;
				}
			}
		}

		return url;
	}

	/**
	 * 在线手机播放地址
	 * 
	 * @return
	 */
	public static String getOnlineMobileUrl(String url, String sid) {
		// Stays "" when StringUtil.isNotNull rejects url, and no sid is added.
		String playurl = "";

		if (StringUtil.isNotNull(url)) {
			// 转换成手机版地址
			if (url.startsWith(RTSP_REAL)) { // rtsp://real
				playurl = url.replaceFirst(RTSP_REAL, HTTP_MOBILE);
			} else if (url.startsWith(DownloadUrlUtil.HTTP_RES)) { // http://res
				playurl = url.replaceFirst(HTTP_RES, HTTP_MOBILE);
			} else if (url.startsWith("http://v")) {
				playurl = url.replaceFirst(DownloadUrlUtil.HTTP_8080,
						MOBILE_HEADER);
			} else if (url.startsWith("http")) {
				playurl = url;
			} else {
				// 路径不以http开头
				if (url.startsWith("/")) {
					playurl = MOBILE_HEADER + url;
				} else {
					playurl = MOBILE_HEADER + "/" + url;
				}
			}

			// 添加sid号
			if (StringUtil.isNotNull(sid)) {
				// The separator depends on whether a query exists. "…/x?a=1" with sid "s" becomes
				// "…/x?a=1&sid=s", and "…/x" becomes "…/x?sid=s".
				if (playurl.contains("?")) {
					playurl += "&sid=" + sid;
				} else {
					playurl += "?sid=" + sid;
				}

			}
		}
		return playurl;
	}

	/**
	 * 获取下载链接,不包含zip的链接
	 * 
	 * @return
	 */
	public static String getDownloadUrl(String url) {
		if (url.startsWith("http")) {
			if (url.startsWith("http://v")) {
				url = url.replaceFirst(DownloadUrlUtil.HTTP_8080,
						DOWNLOAD_HEADER);
			}
		} else {
			if (url.startsWith(DownloadUrlUtil.RTSP_REAL)) { // rtsp://real
				url = url.replaceFirst(DownloadUrlUtil.RTSP_REAL,
						DownloadUrlUtil.HTTP_RES);

			} else {
				// 路径不以http或rtsp开头
				if (url.startsWith("/")) {
					url = DOWNLOAD_HEADER + url;
				} else {
					url = DOWNLOAD_HEADER + "/" + url;
				}
			}

		}
		return url;
	}
	
	/**
	 * 获取下载链接,不包含zip的链接,并添加sid号
	 * 
	 * @return
	 */
	public static String getDownloadResUrl(String url, String sid) {
		// Uses the same host mapping as getDownloadUrl(String) and then appends sid. url must be
		// non-null because startsWith is called on it directly.
		String downloadurl = "";
		if (url.startsWith("http")) {
			if (url.startsWith("http://v")) {
				downloadurl = url.replaceFirst(DownloadUrlUtil.HTTP_8080,
						DOWNLOAD_HEADER);
			} else {
				downloadurl = url;
			}
		} else {
			if (url.startsWith(DownloadUrlUtil.RTSP_REAL)) { // rtsp://real
				downloadurl = url.replaceFirst(DownloadUrlUtil.RTSP_REAL,
						DownloadUrlUtil.HTTP_RES);

			} else {
				// 路径不以http或rtsp开头
				if (url.startsWith("/")) {
					downloadurl = DOWNLOAD_HEADER + url;
				} else {
					downloadurl = DOWNLOAD_HEADER + "/" + url;
				}
			}

		}
		// 添加sid号
		if (StringUtil.isNotNull(sid)) {
			// The sid is added only when non-empty, using "&" after an existing query and "?"
			// otherwise.
			if (downloadurl.contains("?")) {
				downloadurl += "&sid=" + sid;
			} else {
				downloadurl += "?sid=" + sid;
			}

		}
		return downloadurl;
	}

	/**
	 * 获取在线手机播放地址,附带sid、time和msg参数
	 * 
	 * @param sid
	 * @param msg
	 * @param time
	 * @return
	 */
	public static String getOnlineMobileChainUrl(String url, String sid,
			String msg, String time) {
		String playurl = "";

		if (StringUtil.isNotNull(url)) {
			// 转换成手机版地址
			if (url.startsWith(RTSP_REAL)) { // rtsp://real
				playurl = url.replaceFirst(RTSP_REAL, HTTP_MOBILE);
			} else if (url.startsWith(HTTP_RES)) { // http://res
				playurl = url.replaceFirst(HTTP_RES, HTTP_MOBILE);

			} else if (url.startsWith("http://v")) {
				playurl = url.replaceFirst(DownloadUrlUtil.HTTP_8080,
						MOBILE_HEADER);
			} else if (url.startsWith("http")) {
				playurl = url;
			} else {
				// 路径不以http开头
				if (url.startsWith("/")) {
					playurl = MOBILE_HEADER + url;
				} else {
					playurl = MOBILE_HEADER + "/" + url;
				}
			}

			// 添加sid号
			if (playurl.contains("?")) {
				playurl += "&sid=" + sid + "&time=" + time + "&msg=" + msg;
			} else {
				playurl += "?sid=" + sid + "&time=" + time + "&msg=" + msg;
			}

			Logger.i("PlayUrlUtil", "url=" + playurl);
		}

		return playurl;
	}
	
	//音频下载地址，优先zip地址
	protected static String getAudioUrl(BaseVideo video, String sid) {
		// The zip address is used as stored, with "?sid=" added. Only when it is empty is the MP4
		// address rewritten by getDownloadResUrl. If both are empty, getAudioUrl's own value is
		// returned.
		String downloadUrl = video.getZipAudioUrl();
		if (StringUtil.isEmpty(downloadUrl)) {
			downloadUrl = video.getAudioUrl();
			if(StringUtil.isNotNull(downloadUrl)){
				downloadUrl = getDownloadResUrl(downloadUrl, sid);
			}
		} else {
			// Always appends with "?", without the existing-query check that getDownloadResUrl
			// makes.
			downloadUrl = downloadUrl + "?sid=" + sid;
		}
		return downloadUrl;

	}
	
	//音频zip下载地址
	protected static String getAudioZipUrl(BaseVideo video, String sid) {
		String downloadUrl = video.getZipAudioUrl();
		if (StringUtil.isNotNull(downloadUrl)) {
			downloadUrl = downloadUrl + "?sid=" + sid;
		} else {
			// Returns "" when there is no zip address, so the public entry points end up returning
			// "".
			downloadUrl = "";
		}
		return downloadUrl;

	}
	
	//音频mp4下载地址
	protected static String getAudioMp4Url(BaseVideo video, String sid) {
		String downloadUrl = video.getAudioUrl();
		if(StringUtil.isNotNull(downloadUrl)){
			downloadUrl = getDownloadResUrl(downloadUrl, sid);
		} else {
			downloadUrl = "";
		}
		return downloadUrl;

	}
	
	//视频下载地址，优先zip地址
	protected static String getVideoUrl(BaseVideo video, String sid) {
		String downloadUrl = video.getZipVideoUrl();
		if (StringUtil.isEmpty(downloadUrl)) {
			downloadUrl = video.getVideoUrl();
			if(StringUtil.isNotNull(downloadUrl)){
				downloadUrl = getDownloadResUrl(downloadUrl, sid);
			}
		} else {
			downloadUrl = downloadUrl + "?sid=" + sid;
		}
		return downloadUrl;

	}
	
	//视频zip下载地址
	protected static String getVideoZipUrl(BaseVideo video, String sid) {
		String downloadUrl = video.getZipVideoUrl();
		if (StringUtil.isNotNull(downloadUrl)) {
			downloadUrl = downloadUrl + "?sid=" + sid;
		} else {
			downloadUrl = "";
		}
		return downloadUrl;

	}
	
	//视频MP4下载地址
	protected static String getVideoMp4Url(BaseVideo video, String sid) {
		String downloadUrl = video.getVideoUrl();
		if(StringUtil.isNotNull(downloadUrl)){
			downloadUrl = getDownloadResUrl(downloadUrl, sid);
		} 
		return downloadUrl;

	}
		
	//高清视频下载地址，优先zip地址
	protected static String getVideoHDUrl(BaseVideo video, String sid) {
		// Fallback order: HD zip, then HD MP4, then standard zip through getVideoZipUrl, then "".
		// The standard MP4 address is never tried here.
		String downloadUrl = video.getZipVideoHDUrl();
		if (StringUtil.isEmpty(downloadUrl)) {
			downloadUrl = video.getVideoHDUrl();
			if(StringUtil.isNotNull(downloadUrl)){
				downloadUrl = getDownloadResUrl(downloadUrl, sid);
			} else {
				downloadUrl = getVideoZipUrl(video, sid);
			}
		} else {
			downloadUrl = downloadUrl + "?sid=" + sid;
		}
		return downloadUrl;

	}
	
	//高清视频zip下载地址
	protected static String getVideoHDZipUrl(BaseVideo video, String sid) {
		String downloadUrl = video.getZipVideoHDUrl();
		if (StringUtil.isEmpty(downloadUrl)) {
			// An HD video with no HD zip falls back to the standard zip address.
			downloadUrl = getVideoZipUrl(video, sid);
		} else {
			downloadUrl = downloadUrl + "?sid=" + sid;
		}
		return downloadUrl;

	}
	
	//高清视频MP4下载地址
	protected static String getVideoHDMp4Url(BaseVideo video, String sid) {
		String downloadUrl = video.getVideoHDUrl();
		if(StringUtil.isNotNull(downloadUrl)){
			downloadUrl = getDownloadResUrl(downloadUrl, sid);
		} else{
			// With no HD MP4 address, this returns the standard zip address, so an MP4 request for
			// an HD video can yield a zip URL.
			downloadUrl = getVideoZipUrl(video, sid);
		}
		return downloadUrl;

	}
	
	/**
	 * 获取下载的链接,可以下载zip文件或者mp4文件
	 */
	public static String getDownloadUrl(BaseVideo video, int mediaType,String sid) {
		String downloadUrl = "";
		
		// When the URL-check preference is true, only MP4 addresses are chosen; otherwise zip
		// addresses come first.
		if (DownloadPreference.readDownLoadUrlCheck()) {
			if (mediaType == 1) {
				downloadUrl = getAudioMp4Url(video, sid);
			} else if (mediaType == 0) {
				if(video.isHD()){
					downloadUrl = getVideoHDMp4Url(video, sid);
				} else {
					downloadUrl = getVideoMp4Url(video, sid);
				}
			}
		} else {
			if (mediaType == 1) {
				downloadUrl = getAudioUrl(video, sid);
			} else if (mediaType == 0) {
				if(video.isHD()){
					downloadUrl = getVideoHDUrl(video, sid);
				} else {
					downloadUrl = getVideoUrl(video, sid);
				}
			}
		}
		if (!StringUtil.isEmpty(downloadUrl)) {
			if(downloadUrl.contains("?")){
				// A new Random long, possibly negative, is appended, so two calls for the same
				// video return different URLs. Example: "…?sid=s" becomes "…?sid=s&random=-42".
				downloadUrl = downloadUrl + "&random=" + String.valueOf(new Random().nextLong());
			} else {
				downloadUrl = downloadUrl + "?random=" + String.valueOf(new Random().nextLong());
			}
		} else {
			downloadUrl = "";
		}
		return downloadUrl;
	}
	
	/**
	 * 获取下载的链接,下载视频或音频的zip文件
	 */
	public static String getDownloadZipUrl(BaseVideo video, int mediaType,String sid) {
		// Ignores the URL-check preference and always asks for zip addresses; an HD video falls
		// back to the standard zip.
		String downloadUrl = "";
		if (mediaType == 1) {
			downloadUrl = getAudioZipUrl(video, sid);
		} else if (mediaType == 0) {
			if(video.isHD()){
				downloadUrl = getVideoHDZipUrl(video, sid);
			} else {
				downloadUrl = getVideoZipUrl(video, sid);
			}
		}
		if (!StringUtil.isEmpty(downloadUrl)) {
			if(downloadUrl.contains("?")){
				downloadUrl = downloadUrl + "&random=" + String.valueOf(new Random().nextLong());
			} else {
				downloadUrl = downloadUrl + "?random=" + String.valueOf(new Random().nextLong());
			}
		} else {
			downloadUrl = "";
		}
		return downloadUrl;
	}
	
	/**
	 * 获取下载的链接,只下载mp4文件
	 */
	public static String getDownloadMp4Url(BaseVideo video, int mediaType,String sid) {
		// Ignores the URL-check preference. Through getVideoHDMp4Url, an HD video without an HD
		// MP4 address still gets the standard zip address.
		String downloadUrl = "";
			if (mediaType == 1) {
				downloadUrl = getAudioMp4Url(video, sid);
			} else if (mediaType == 0) {
				if(video.isHD()){
					downloadUrl = getVideoHDMp4Url(video, sid);
				} else {
					downloadUrl = getVideoMp4Url(video, sid);
				}
			}
		
		if (!StringUtil.isEmpty(downloadUrl)) {
			if(downloadUrl.contains("?")){
				downloadUrl = downloadUrl + "&random=" + String.valueOf(new Random().nextLong());
			} else {
				downloadUrl = downloadUrl + "?random=" + String.valueOf(new Random().nextLong());
			}
		} else {
			downloadUrl = "";
		}
		return downloadUrl;
	}
}
