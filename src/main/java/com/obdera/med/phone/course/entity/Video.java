/*
 * Video entry built on BaseVideo that adds a trial flag, a chapter id, play history, a duration,
 * sub-parts, selection and favourite state, and a play URL. VideoListAdapter reads demotype to
 * unlock trial videos, isLastPlay to pick the highlight colour and length for the duration text.
 * Every member here is plain state with no checks.
 */
package com.obdera.med.phone.course.entity;

import com.obdera.classroom.cwarepackage.BaseVideo;

import java.util.ArrayList;

/**
 * 视频实体类
 */

public class Video extends BaseVideo {

    private static final long serialVersionUID = 1L;
    /**
     * The adapter compares this with "1".equals, so null or any value other than "1" counts as not
     * a trial.
     */
    private String demotype; // 是否试听 1为试听,0为购买

    private String updateTime; // 修改时间
    private String partid; // 视频属于哪章节
    private String videoType;// 视频类型

    public String getVideoType() {
        return videoType;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }

    /***
     * 视频免费标识
     */
    private int freeFlag = 0;
    /**
     * Null until setVideoParts is called. The getter hands back the stored list itself, so a
     * caller's changes to it show up here.
     */
    private ArrayList<VideoPart> videoParts;
    private boolean isChecked;
    private int favoriteStatus = 0;
    private String playUrl;

    public String getDemotype() {
        return demotype;
    }

    public void setDemotype(String demotype) {
        this.demotype = demotype;
    }

    public String getPartid() {
        return partid;
    }

    public void setPartid(String partid) {
        this.partid = partid;
    }

    /**
     * The adapter reads this to give the name the last-played colour, but only when the video is
     * unlocked.
     */
    private boolean isLastPlay;// 该视频为最后播放的视频
    public boolean isLastPlay() {
        return isLastPlay;
    }

    private boolean hasPlay = false;

    public boolean isHasPlay() {
        return hasPlay;
    }

    public void setHasPlay(boolean hasPlay) {
        this.hasPlay = hasPlay;
    }

    public void setLastPlay(boolean isLastPlay) {
        this.isLastPlay = isLastPlay;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    /***
     * 设置免费标识
     */
    public void setFreeFlag(int type) {
        freeFlag = type;
    }

    public int getFreeFlag() {
        return freeFlag;
    }

    /**
     * Passed unchanged to TimeUtil.getString for the adapter's duration text, and 0 until set.
     */
    private int length;

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    /**
     * 最后播放位置
     */
    private int lastPosition;

    /**
     * Stored as given, with no bounds check against length; it is 0 until set.
     */
    public void setLastPosition(int lastPosition) {
        this.lastPosition = lastPosition;
    }

    public int getLastPosition() {
        return lastPosition;
    }

    public ArrayList<VideoPart> getVideoParts() {
        return videoParts;
    }

    public void setVideoParts(ArrayList<VideoPart> videoParts) {
        this.videoParts = videoParts;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public int getFavoriteStatus() {
        return favoriteStatus;
    }

    public void setFavoriteStatus(int favoriteStatus) {
        this.favoriteStatus = favoriteStatus;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

}
