/*
 * Downloads the handout and its time points for one video as soon as the object is built, since
 * the constructor itself calls requestNewPaper. The new-format reply is parsed on a worker thread,
 * and what happens next depends on its code. Code "1" means the handout and timeline came back
 * together: the remote images are downloaded and the HTML is rewritten to point at the local
 * copies, then paper.xml and timepoint.xml are written under path. Code "2" falls back to the old
 * API, which fetches the handout first and asks for the old time points only once that reply
 * arrives. Each request is skipped when no network is detected, and failures are only logged.
 */
package com.obdera.med.phone.course.task;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.InputStreamRequest;
import com.obdera.classroom.cdelplayer.paper.NewPaperParser;
import com.obdera.classroom.cdelplayer.paper.PaperUtil;
import com.obdera.classroom.cdelplayer.paper.TimePoint;
import com.obdera.download.down.DownloadIndex;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.MD5;
import com.obdera.frame.extra.BaseConfig;
import com.obdera.frame.log.Logger;
import com.obdera.frame.utils.DateUtil;
import com.obdera.frame.utils.FileUtil;
import com.obdera.frame.utils.ImageUtil;
import com.obdera.frame.utils.KeyUtil;
import com.obdera.frame.utils.NetUtil;
import com.obdera.frame.utils.StringUtil;
import com.obdera.frame.utils.XmlUtil;

import java.io.File;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 讲义下载
 */
public class DownloadPaper {

    private static final String TAG = "DownloadPaper";

    /**
     * Supplies the video ID for every request and the courseware ID for the new-format request.
     */
    private DownloadIndex downloadIndex;

    /**
     * Folder that receives paper.xml, timepoint.xml and the downloaded images; every write in this
     * class builds its file path from it.
     */
    private String path;

    /**
     * Sent as the pathurl parameter to both old APIs and handed to PaperUtil when the old handout
     * is rewritten.
     */
    private String cwareUrl;

    private Context context;

    public DownloadPaper(Context context, String cwareUrl, DownloadIndex downloadIndex, String path) {
        this.context = context;
        this.cwareUrl = cwareUrl;
        this.downloadIndex = downloadIndex;
        this.path = path;

        // The download starts here, so creating the object is the only call a caller needs to
        // make.
        requestNewPaper();
    }

    /**
     * 联网旧讲义
     */
    private void requestOldPaper() {
        Logger.i("DownloadPaper", "请求旧讲义");
        // With no network the method returns silently; nothing retries the request later.
        if (NetUtil.detectAvailable(context)) {
            Map<String, String> map = new HashMap<String, String>();
            String time = DateUtil.getString(new Date());
            // Pkey is the MD5 of a fixed prefix followed by the time string, and Ptime sends that
            // same string, so both must come from this single time value.
            String Pkey = MD5.getMD5Asp("<PKEY_SALT>" + time);
            map.put("Pkey", Pkey);
            map.put("Ptime", time);
            map.put("id", StringUtil.formatVid(downloadIndex.getVideoID()));
            map.put("pathurl", cwareUrl);

            // Base address comes from the "classapi" config property, unlike the new-format
            // request, which uses "classxapi".
            final String url = StringUtil.getRequestUrl(BaseConfig.getInstance().getConfig()
                    .getProperty("classapi") + "/wangxiao/api/getKcjy.ashx", map);
            InputStreamRequest request = new InputStreamRequest(Request.Method.GET, url, new Response.Listener<InputStream>() {
                @Override
                public void onResponse(InputStream response) {
                    // The old handout is handed off to its own worker thread before the time
                    // points are requested, so the two downloads can overlap.
                    getOldPaperResponseSuccess(response);

                    // The old time points are requested only after a successful handout reply; on
                    // an error the chain stops there.
                    requestOldTimeList();
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Logger.e("DownloadPaper", error.toString());
                    Logger.e("DownloadPaper", "旧讲义url=" + url);
                }
            });
            BaseApplication.getInstance().addToRequestQueue(request);
        }
    }

    /**
     * 联网旧时间点
     */
    private void requestOldTimeList() {
        Logger.i("DownloadPaper", "请求旧时间点");
        if (NetUtil.detectAvailable(context)) {
            Map<String, String> map = new HashMap<String, String>();
            String time = DateUtil.getString(new Date());
            String Pkey = MD5.getMD5Asp("<PKEY_SALT>" + time);
            map.put("Pkey", Pkey);
            map.put("Ptime", time);
            map.put("id", StringUtil.formatVid(downloadIndex.getVideoID()));
            map.put("pathurl", cwareUrl);

            final String url = StringUtil.getRequestUrl(BaseConfig.getInstance().getConfig()
                    .getProperty("classapi") + "/wangxiao/api/getTime.ashx", map);

            InputStreamRequest request = new InputStreamRequest(url, new Response.Listener<InputStream>() {
                @Override
                public void onResponse(InputStream response) {
                    // This write runs on whichever thread delivers the response; no worker thread
                    // is started for it.
                    getOldTimeListResponseSuccess(response);
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Logger.e("DownloadPaper", error.toString());
                    Logger.e("DownloadPaper", "旧时间点url=" + url);
                }
            });
            BaseApplication.getInstance().addToRequestQueue(request);
        }
    }

    /**
     * 联网新讲义和时间点
     */
    private void requestNewPaper() {
        Logger.i("DownloadPaper", "请求新讲义");
        if (NetUtil.detectAvailable(context)) {
            String videoID = StringUtil.formatVid(downloadIndex.getVideoID());
            String cwareID = downloadIndex.getCwareID();

            String keytime = DateUtil.getString(new Date());
            // The key is the MD5 of cwareID, videoID, keytime and a fixed suffix joined in that
            // order, and the first three are also sent as separate parameters.
            String KeyCokeStr = cwareID + videoID + keytime + "<KCJY_KEY>";
            String key = MD5.getMD5(KeyCokeStr);

            Map<String, String> map = new HashMap<String, String>();
            map.put("cwareID", cwareID);
            map.put("id", videoID);
            map.put("keytime", keytime);
            map.put("key", key);

            final String url = StringUtil.getRequestUrl(BaseConfig.getInstance().getConfig()
                    .getProperty("classxapi") + "/Netwangxiao/api/GetKcjy.aspx", map);

            InputStreamRequest request = new InputStreamRequest(Request.Method.GET, url, new Response.Listener<InputStream>() {
                @Override
                public void onResponse(InputStream response) {
                    // This is the only entry point into the branch on the reply code; the
                    // old-format requests run only if it selects them.
                    getNewPaperResponseSuccess(response);
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Logger.e("DownloadPaper", error.toString());
                    Logger.e("DownloadPaper", "新讲义url=" + url);
                }
            });

            BaseApplication.getInstance().addToRequestQueue(request);

        }
    }

    /**
     * 旧讲义请求成功，获取图片链接
     *
     * @param response 讲义输入流
     */
    private void getOldPaperResponseSuccess(final InputStream response) {
        if (response != null) {
            // Parsing, one image download per URL and the file write all happen off the delivering
            // thread.
            new Thread() {
                @Override
                public void run() {
                    String imageapi = BaseConfig.getInstance().getConfig().getProperty("imageapi");
                    String paper = XmlUtil.parseInputStream(response);
                    // The result is read as a map whose "html" entry holds the rewritten page and
                    // whose "map" entry maps each remote image URL to its local file.
                    HashMap<String, Object> images = PaperUtil.replaceWithDownload(paper, cwareUrl, path, imageapi);
                    if (images != null) {
                        String html = (String) images.get("html");
                        HashMap<String, String> map = (HashMap<String, String>) images.get("map");
                        for (Map.Entry<String, String> image : map.entrySet()) {
                            String url = image.getKey();
                            String imgPath = image.getValue();
                            // The images are fetched one after another on this thread before
                            // paper.xml is written.
                            ImageUtil.download(url, imgPath);
                        }
                        String _path = path + File.separator + "paper.xml";
                        // The handout is written with the Android-ID key, whereas the old
                        // timepoint.xml below is written with a null key.
                        FileUtil.writeFile(_path, html, KeyUtil.getKeyAndroidId(context));
                    }
                }
            }.start();
        }
    }

    /**
     * 旧时间点请求成功，存储时间点
     *
     * @param response 时间点输入流
     */
    private void getOldTimeListResponseSuccess(final InputStream response) {
        if (response != null) {
            String timelist = XmlUtil.parseInputStream(response);
            // The old timeline text is saved as received from the reply, with no parsing.
            FileUtil.writeFile(path + File.separator + "timepoint.xml", timelist, null);
        }
    }

    /**
     * 新讲义返回成功，解析并保存讲义和时间点
     *
     * @param response 讲义输入流
     */
    @SuppressWarnings("unchecked")
    private void getNewPaperResponseSuccess(final InputStream response) {
        if (response != null) {
            new Thread() {
                @Override
                public void run() {
                    // The parser's map supplies "code", and for code "1" also "timelist" and
                    // "paper".
                    Map<String, Object> map = NewPaperParser.parsePaperTimelist(response);
                    String code = (String) map.get("code");
                    // code=1,下载讲义+时间点
                    if (code.equals("1")) {
                        List<TimePoint> timelist = (List<TimePoint>) map.get("timelist");
                        String paper = (String) map.get("paper");

                        // This uses the local replaceWithDownload, which needs only the folder,
                        // not cwareUrl or the image API address that the old path passes to
                        // PaperUtil.
                        HashMap<String, Object> images = replaceWithDownload(paper, path);
                        String html = (String) images.get("html");
                        HashMap<String, String> hashmap = (HashMap<String, String>) images.get("map");
                        for (Map.Entry<String, String> image : hashmap.entrySet()) {
                            String url = image.getKey();
                            String _path = image.getValue();
                            ImageUtil.download(url, _path);
                        }
                        // The images are already on disk at this point; the handout is then
                        // written with the device key, and the timeline is serialized to its own
                        // file.
                        String key = KeyUtil.getKeyAndroidId(context);
                        String _path = path + File.separator + "paper.xml";
                        FileUtil.writeFile(_path, html, key);
                        _path = path + File.separator + "timepoint.xml";
                        File file = new File(_path);
                        NewPaperParser.serializeTimelist(timelist, file);
                    } else if (code.equals("2")) {
                        // code=2,下载旧讲义+旧时间点
                        requestOldPaper();
                    } else {
                        // 其他返回码,下载失败
                        Logger.e("DownloadPaper", "讲义下载失败");
                    }

                }
            }.start();

        }
    }

    /**
     * 联网下载路径的正则表达式
     */
    private static final String regex = "[\"|']((https?://)([^\"|^']+.[g|j|G|J][i|p|I|P][f|g|F|G]))[\"|']";

    /**
     * 将内容html中的联网图片路径替换为本地路径，返回一个url和path的map
     *
     * @param html html界面
     * @param path path文件夹
     * @return html-替换后的html，map-url和path的map
     */
    public static HashMap<String, Object> replaceWithDownload(String html, String path) {
        HashMap<String, Object> result = new HashMap<String, Object>();

        HashMap<String, String> map = new HashMap<String, String>();
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(html);
        while (matcher.find()) {
            String url = matcher.group(1);
            String path_ = null;
            if (map.get(url) == null || map.get(url) == "") {
                path_ = path + "/" + MD5.getMD5(url) + ".gif";
                map.put(url, path_);
            } else {
                path_ = map.get(url);
            }

            // replace swaps every occurrence of the URL, not just this match, and the matcher
            // keeps scanning the original string, since reassigning html does not change its
            // input.
            html = html.replace(matcher.group(1), path_);
        }

        // The key names "html" and "map" are the ones getNewPaperResponseSuccess reads back.
        result.put("html", html);
        result.put("map", map);
        return result;
    }
}
