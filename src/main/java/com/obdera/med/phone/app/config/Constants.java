/*
 * Holds shared flag values for video open and free states, cware open state, the download menu and
 * bitmap color modes.
 */
package com.obdera.med.phone.app.config;

/**
 * desc：常量
 */
public class Constants {

    public static final String LEVEL = "6460";
    public static final String MEMBERL_KEY = "YOUR_MEMBER_KEY";

    // rgb模式
    public static final int RGB_565 = 0;
    public static final String ALIPAY_PLUGIN_NAME = "alipay_plugin_20120428msp.apk";
    public static final String VIDEO_OPEN = "1";
    public static final String VIDEO_CLOSE = "0";
    /**
     * VIDEO_FREE equals VIDEO_OPEN and VIDEO_CHARGE equals VIDEO_CLOSE, so a stored value alone
     * does not show which flag it came from.
     */
    public static final String VIDEO_FREE = "1";
    public static final String VIDEO_CHARGE = "0";
    public static final String CWARE_CLOSE = "0";                       //课程状态为未开课
    public static final String CWARE_OPEN = "1";                        //课程状态为开课
    // rgba 8888 模式
    public static final int RGBA_8888 = 1;
    /**
     * These download flags are ints, unlike the string video and cware flags, so compare them with
     * == rather than equals.
     */
    public static final int DOWNLOAD_OPEN = 1;  // 有下载菜单
    public static final int DOWNLOAD_NOT_OPEN = 0;

}
