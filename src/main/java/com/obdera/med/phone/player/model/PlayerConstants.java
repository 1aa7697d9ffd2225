/*
 * Integer action codes that Media.setUrl compares against and also reuses as media-type values,
 * plus one string code.
 */
package com.obdera.med.phone.player.model;

/**
 * 播放器-常量
 */
 public class PlayerConstants {
    public static final int ACTION_LOAD_NORMAL_FLAG = 0;// 播放在线图像和视频

    public static final int ACTION_LOAD_AUDIO_FLAG = 1;// 播放在线听课

    public static final int ACTION_LOAD_VIDEO_FLAG = 3;// 录播课-在线视频

    public final static String NEW_PAPER_CODE = "2";
}
