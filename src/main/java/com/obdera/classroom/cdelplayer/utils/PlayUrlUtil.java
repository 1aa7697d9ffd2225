/*
 * Rewrites media addresses between three forms: the online stream, the mobile HTTP stream and the
 * download address. Each converter tests prefixes in a fixed order and swaps the first matching
 * prefix for a header constant. Relative paths get a header prefixed, with a slash inserted when
 * the path lacks one. The mobile variants also append sid, and the chain variant adds time and
 * msg, as query parameters. isTimeOut compares a date string with the current time.
 */
package com.obdera.classroom.cdelplayer.utils;

import com.obdera.frame.log.Logger;
import com.obdera.frame.utils.DateUtil;
import com.obdera.frame.utils.StringUtil;

/**
 * 此类功能为根据传入的播放地址返回对应的播放地址
 * 
 */
public class PlayUrlUtil {

    /**
     * The HTTP_RES, HTTP_MOBILE, RTSP_REAL and HTTP_8080 values are matched as prefixes; the
     * *_HEADER values are full hosts used to replace them or to prefix relative paths.
     */
    public static final String HTTP_RES = "http://res";
    public static final String HTTP_MOBILE = "http://mobile";
    public static final String RTSP_REAL = "rtsp://real";
    public static final String HTTP_8080 = "http://v.media.example:8080";
    public static final String ONLINE_HEADER = "rtsp://real.media.example";
    public static final String DOWNLOAD_HEADER = "http://res.media.example";// 下载地址加域名
    public static final String MOBILE_HEADER = "http://mobile.media.example";

    // 判断地址
    public static boolean detectUrl(String url) {
        // Any scheme beginning with these letters passes, so "https" counts as http.
        return url != null && url != "" && (url.startsWith("http") || url.startsWith("rtsp"));
    }

    // 将http地址转换成rtsp地址
    public static String getRtsp(String url) {
        url = url.replaceAll("http", "rtsp").replaceAll(":8080", "");
        return url;
    }

    // 传入播放地址，返回播放地址
    public static String getOnlineUrl(String url) {
        if (!url.startsWith("rtsp")) {
            if (url.startsWith(HTTP_RES)) {
                url = url.replaceFirst(HTTP_RES, RTSP_REAL);
            } else if (url.startsWith(HTTP_MOBILE)) {
                url = url.replaceFirst(HTTP_MOBILE, RTSP_REAL);
            } else if (url.startsWith("http://v")) {
                // Only the HTTP_8080 host is swapped; if it does not appear, the address comes
                // back unchanged.
                url = url.replaceFirst(HTTP_8080, ONLINE_HEADER);
            } else if (url.startsWith("http")) {
                // 已是完整地址，保持不变
            } else {
                // A relative path such as "a/b.mp4" becomes ONLINE_HEADER + "/a/b.mp4". A null url
                // throws at the first startsWith.
                if (url.startsWith("/")) {
                    url = ONLINE_HEADER + url;
                } else {
                    url = ONLINE_HEADER + "/" + url;
                }
            }
        }
        return url;
    }

    /**
     * 传入播放地址和sid,返回对应的手机流播放地址
     */
    public static String getOnlineMobileUrl(String url, String sid) {
        String playurl = "";
        // A null or empty url returns an empty string and gets no sid.
        if (StringUtil.isNotNull(url)) {
            if (url.startsWith(RTSP_REAL)) {
                playurl = url.replaceFirst(RTSP_REAL, HTTP_MOBILE);
            } else if (url.startsWith(HTTP_RES)) {
                playurl = url.replaceFirst(HTTP_RES, HTTP_MOBILE);
            } else if (url.startsWith("http://v")) {
                playurl = url.replaceFirst(HTTP_8080, MOBILE_HEADER);
            } else if (url.startsWith("http")) {
                playurl = url;
            } else {
                if (url.startsWith("/")) {
                    playurl = MOBILE_HEADER + url;
                } else {
                    playurl = MOBILE_HEADER + "/" + url;
                }
            }
            // sid is appended only when present, using "&" if the address already has a query. For
            // example, HTTP_MOBILE + "/a.mp4" with sid "s1" gives HTTP_MOBILE + "/a.mp4?sid=s1".
            if (StringUtil.isNotNull(sid)) {
                if (playurl.contains("?")) {
                    playurl += "&sid=" + sid;
                } else {
                    playurl += "?sid=" + sid;
                }
            }
        }
        return playurl;
    }

    // 返回下载地址
    public static String getDownloadUrl(String url) {
        if (url.startsWith("http")) {
            if (url.startsWith("http://v")) {
                url = url.replaceFirst(HTTP_8080, DOWNLOAD_HEADER);
            }
        } else if (url.startsWith("rtsp://real")) {
            url = url.replaceFirst(RTSP_REAL, HTTP_RES);
        } else { // 其他非下载地址
            if (url.startsWith("/")) {
                url = DOWNLOAD_HEADER + url;
            } else {
                url = DOWNLOAD_HEADER + "/" + url;
            }

        }
        return url;
    }

    // 判断url是不是过期，是返回true,否则返回false
    public static boolean isTimeOut(String timeoutString) {
        boolean istimeout = false;
        // A null or empty string counts as expired. Otherwise the address is expired only when the
        // parsed time is strictly earlier than now.
        if (StringUtil.isNotNull(timeoutString)) {
            long nowtime = System.currentTimeMillis();
            long out = DateUtil.getDate(timeoutString).getTime();
            if (out < nowtime) {
                istimeout = true;
            }
        } else {
            istimeout = true;
        }
        return istimeout;
    }
    
    /**
     * 传入播放地址、sid、msg和time,返回对应的手机流播放地址
     */
    public static String getOnlineMobileChainUrl(String url, String sid, String msg, String time) {
        // Unlike getOnlineMobileUrl, the "/" test runs before the http test. sid, time and msg are
        // always appended, as plain concatenation without encoding, even when they are null or
        // empty.
        String playurl = "";
        if (StringUtil.isNotNull(url)) {
            if (url.startsWith(RTSP_REAL)) {
                playurl = url.replaceFirst(RTSP_REAL, HTTP_MOBILE);
            } else if (url.startsWith(HTTP_RES)) {
                playurl = url.replaceFirst(HTTP_RES, HTTP_MOBILE);
            } else if (url.startsWith("http://v")) {
                playurl = url.replaceFirst(HTTP_8080, MOBILE_HEADER);
            } else {
                if (url.startsWith("/")) {
                    playurl = MOBILE_HEADER + url;
                } else if(url.startsWith("http")){
                    playurl = url;
                }else
                {
                    playurl = MOBILE_HEADER + "/" + url;
                }
            }
            // "a.mp4" with sid "s", time "t" and msg "m" gives MOBILE_HEADER +
            // "/a.mp4?sid=s&time=t&msg=m".
            if (playurl.contains("?")) {
                playurl += "&sid=" + sid + "&time="+time+"&msg="+msg;
            } else {
                playurl += "?sid=" + sid + "&time="+time+"&msg="+msg;
            }
            Logger.i("PlayUrlUtil", "url======"+playurl);
        }
        return playurl;
    }

}
