/*
 * Static read/write pairs over the shared preference store for download settings, one key constant
 * per setting. Each reader supplies a default when its key is absent. The defaults are: download
 * check true, URL check false, thread check false, thread count 2, media check 0. The video type
 * default is worked out from the device. The video type is stored as the string "1" for HD or "0"
 * for standard.
 */
package com.obdera.classroom.cwarepackage.download;

import com.obdera.chinaacc.lplayer.utils.CPUUtils;
import com.obdera.frame.extra.PreferenceManager;

/**Description:下载偏好设置**/
public class DownloadPreference extends PreferenceManager {
    private static final String DOWNLOAD_PATH = "downloadpath";
    private static final String DOWNLOAD_CHECK = "downloadcheck";
    /**
     * DownloadUrlUtil.getDownloadUrl reads this key. True limits it to MP4 addresses; false
     * prefers zip addresses.
     */
    private static final String DOWNLOAD_URL_CHECK = "downloadUrlCheck";

    private static final String DOWNLOAD_VIDEO_TYPE = "download_video_type";

    private static final String DOWNLOAD_MEDIA_CHECK = "downloadmediacheck";
    private static final String DOWNLOAD_THREAD_CHECK = "downloadthreadcheck";
    private static final String DOWNLOAD_THREAD_NUM_CHECK = "downloadthreadnumcheck";

    /**
     * The argument is only the fallback, returned when no path has been saved yet.
     */
    public static String readDownloadPath(String path) {
        return getPreference().getString(DOWNLOAD_PATH, path);
    }

    public static void writeDownloadPath(String path) {
        getPreference().saveString(DOWNLOAD_PATH, path);
    }

    public static void writeDownLoadCheck(boolean bool) {
        getPreference().saveBoolean(DOWNLOAD_CHECK, bool);
    }

    public static boolean readDownLoadCheck() {
        return getPreference().getBoolean(DOWNLOAD_CHECK, true);
    }

    public static void writeDownLoadUrlCheck(boolean bool) {
        getPreference().saveBoolean(DOWNLOAD_URL_CHECK, bool);
    }

    public static boolean readDownLoadUrlCheck() {
        return getPreference().getBoolean(DOWNLOAD_URL_CHECK, false);
    }

    /**
     * 下载视频的类型
     *
     * @return
     */
    public static String readDownloadVideoType() {

        // Until a value is written, the default is recomputed on each call from
        // CPUUtils.isHDVideoSupport(). After a write, the stored value wins even on a device
        // without HD support.
        return getPreference().getString(DOWNLOAD_VIDEO_TYPE, CPUUtils.isHDVideoSupport() ? "1" : "0");// 1为高清。0为普清。默认高清，如果机器不支持则为普清

    }

    /**
     * 1为高清。0为普清
     *
     * @param num
     */
    public static void writeDownloadVideoType(String num) {
        getPreference().saveString(DOWNLOAD_VIDEO_TYPE, num);
    }

    /**
     * Returns 0 when unset. removeDownloadMediaCheck deletes the key, so this returns 0 again.
     */
    public static int readDownloadMediaCheck() {
        return getPreference().getInt(DOWNLOAD_MEDIA_CHECK, 0);
    }

    public static void removeDownloadMediaCheck() {
        getPreference().remove(DOWNLOAD_MEDIA_CHECK);
    }

    public static void writeDownloadMediaCheck(int media) {
        getPreference().saveInt(DOWNLOAD_MEDIA_CHECK, media);
    }

    public static void writeDownloadThreadCheck(boolean bool) {
        getPreference().saveBoolean(DOWNLOAD_THREAD_CHECK, bool);
    }

    public static boolean readDownloadThreadCheck() {
        return getPreference().getBoolean(DOWNLOAD_THREAD_CHECK, false);
    }

    public static int readDownloadThreadNumCheck() {
        // Defaults to 2 when the user has never chosen a thread count.
        return getPreference().getInt(DOWNLOAD_THREAD_NUM_CHECK, 2);
    }

    public static void writeDownloadThreadNumCheck(int num) {
        getPreference().saveInt(DOWNLOAD_THREAD_NUM_CHECK, num);
    }

}
