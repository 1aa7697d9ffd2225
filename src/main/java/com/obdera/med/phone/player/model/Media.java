/*
 * Holds a course play list that mixes unplayable String entries with Video entries, and tracks the
 * current position in it. The constructor counts the entries and resolves the current Video. The
 * next and previous methods move that position and skip one String entry on the way. setUrl then
 * picks the video, HD or audio address for the current Video and stores it as the Video's play
 * URL. Several getters fall back to an empty string when no Video is selected.
 */
package com.obdera.med.phone.player.model;

import com.obdera.frame.utils.StringUtil;
import com.obdera.med.phone.app.config.Preference;
import com.obdera.med.phone.course.entity.Video;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 播放器播放路径实体及逻辑
 */
 public class Media {
    /**
     * 视屏章节总数
     */
    public int partAndVideoCount = 0;
    /**
     * 视频总数
     */
    public int videoCount = 0;

    /**
     * videoIndex视频顺序下标
     */
    private int videoIndex = 0;
    /**
     * 课件集合
     */
    private List partAndVideos;
    /**
     * 课件视屏实体
     */
    private Video video;

    /**
     * 下载的视频的类型
     */
    private int downloadVideoType = -1;

    /**
     * 功能入口
     */
    private int action;

    /**
     * getVideoByIndex compares against partAndVideoCount, so that count must be set first or every
     * index yields null. For example, Index 1 with ["P1", v1] gives videoCount 1,
     * partAndVideoCount 2 and video v1.
     */
    public Media(int Index, ArrayList partAndvideos) {
        this.videoIndex = Index;
        this.partAndVideos = partAndvideos;
        this.videoCount = setVideoCount(partAndvideos);
        this.partAndVideoCount = setPartAndVideoCount(partAndvideos);
        this.video = getVideoByIndex(this.videoIndex);

    }

    public List getVideos() {
        return partAndVideos;
    }

    /**
     * 课件播放列表
     * 
     * @param partAndVideoList
     */
    public void setPartAndVideos(List partAndVideoList) {
        // A null list is ignored, and only the entry count is recomputed here.
        if (partAndVideoList != null) {
            this.partAndVideos = partAndVideoList;
            this.partAndVideoCount = partAndVideoList.size();
        }

    }

    /**
     * 根据视屏实体获取视频ID
     * 
     * @return
     */
    public String getVideoID() {
        // When a Video is selected, its ID passes through StringUtil.formatVid; with none selected
        // the result is an empty string.
        return (video != null ? StringUtil.formatVid(video.getVideoID()) : "");
    }

    /**
     * 根据视屏实体获取视频HD清晰度
     * 
     * @return
     */
    public String getVideoHDurl() {
        return (video != null ? video.getVideoHDUrl() : "");
    }

    /**
     * 根据视屏实体获取视频URL
     * 
     * @return
     */
    public String getVideourl() {
        return (video != null ? video.getVideoUrl() : "");
    }

    /**
     * 获取声音videoUrl
     * 
     * @return
     */
    public String getAudiourl() {
        return (video != null ? video.getAudioUrl() : "");
    }

    /**
     * 获取课件视频类型 是视频还是声音
     * 
     * @return
     */
    public int getVideoType() {
        // This getter and the next two read video without a null check, so a Video must be
        // selected before calling them.
        return video.getMediaType();
    }

    /**
     * 获取当前视屏的下载状态
     * 
     * @return
     */
    public int getVideoDownloadStatus() {
        return video.getDownloadStatus();
    }

    /**
     * 获取播放路径
     * 
     * @return
     */
    public String getPlayUrl() {
        return video.getPlayUrl();
    }

    /**
     * 根据播放器顺序轮播视频列表并剔除列表名
     * 
     * @param index
     * @return 课程列表子项
     */
    public Video getVideoByIndex(int index) {
        // Returns null for a negative index, for one at or past partAndVideoCount, or for a String
        // entry. With ["P1", v1, v2], index 0 gives null and index 2 gives v2.
        if (partAndVideos != null & index > -1) {
            if (index < partAndVideoCount) {
                Object obj = partAndVideos.get(index);
                if (!(obj instanceof String)) {
                    return (Video) obj;
                }
            }
        }
        return null;
    }

    /**
     * 获取课件视频实体标示
     * 
     * @return
     */
    public Video getVideo() {
        return video;
    }

    /**
     * 获取当前视频顺序Index
     * 
     * @return
     */
    public int getVideoIndex() {
        return videoIndex;
    }

    /**
     * 获取视频本地路径
     * 
     * @return
     */
    public String getVideoPath() {
        return (video != null ? video.getDownloadPath() : "");
    }

    /**
     * 设置媒体类型（视屏/声音）
     */
    public void setVideoMeidaType(int mediaType) {
        if (video != null) {
            video.setMediaType(mediaType);
        }

    }

    /**
     * 设置上一个播放视频
     * 
     * @return
     */
    public boolean setPreviousVideoIndex() {
        // Steps back one entry, and one more if that entry is a String, then reloads video. With
        // ["P1", v1, "P2", v2] at index 3, it moves to 2 (a String) and then to 1, selecting v1.
        // At index 0 or with no list it returns false and changes nothing.
        if (this.partAndVideos != null & this.videoIndex > 0) {
            --this.videoIndex;
            Object obj = partAndVideos.get(videoIndex);
            if (obj instanceof String) {
                --this.videoIndex;
            }
            this.video = getVideoByIndex(this.videoIndex);
        } else {
            return false;
        }
        return true;
    }

    /**
     * 播放器控顺序获取上一个课件播放信息
     * 
     * @return
     */
    public Video getPreviousVideo() {
        // Uses the same stepping as setPreviousVideoIndex but only looks ahead: videoIndex and
        // video stay unchanged.
        if (this.partAndVideos != null & this.videoIndex > 0) {
            int preIndex = this.videoIndex - 1;
            Object obj = partAndVideos.get(preIndex);
            if (obj instanceof String) {
                preIndex = --preIndex;
            }
            return getVideoByIndex(preIndex);
        } else {
            return null;
        }

    }

    /**
     * 播放器控制顺序获取下个个课件播放信息
     * 
     * @return
     */
    public Video getNextVideo() {
        // With ["P1", v1, "P2", v2] at index 1, nextIndex goes from 2 to 3 and v2 is returned. A
        // trailing String pushes nextIndex up to partAndVideoCount, where getVideoByIndex returns
        // null.
        if (this.partAndVideos != null & this.videoIndex + 1 < partAndVideoCount) {
            int nextIndex = this.videoIndex + 1;
            Object obj = partAndVideos.get(nextIndex);
            if (obj instanceof String) {
                ++nextIndex;
            }
            return getVideoByIndex(nextIndex);
        } else {
            return null;
        }

    }

    /**
     * 设置下一个播放视频
     * 
     * @return
     */
    public boolean setNextVideoIndex() {
        // Moves the same way as getNextVideo but stores the new index and video. Returns false at
        // the last entry or when there is no list.
        if (this.partAndVideos != null & this.videoIndex + 1 < partAndVideoCount) {
            ++this.videoIndex;
            Object obj = partAndVideos.get(videoIndex);
            if (obj instanceof String) {
                ++this.videoIndex;
            }
            this.video = getVideoByIndex(this.videoIndex);
        } else {
            return false;
        }
        return true;
    }

    /**
     * 是否是最后一集
     * 
     * @return
     */
    public boolean isVideosEnd() {
        return (this.videoIndex == this.partAndVideoCount - 1);
    }

    /**
     * 是否是第一集
     * 
     * @return
     */
    public boolean isVideosFirset() {
        return (this.videoIndex == 1);
    }

    /**
     * 设置当前视频顺序Index
     * 
     * @param index
     */
    public boolean setVideoIndex(int index) {
        // Bounds are checked against all entries, so an index that lands on a String entry is
        // accepted and leaves video null.
        if (index > -1 && index < partAndVideoCount) {
            this.videoIndex = index;
            this.video = getVideoByIndex(this.videoIndex);
            return true;
        }
        return false;
    }

    /**
     * 获取课程总数
     * 
     * @return
     */
    public int setPartAndVideoCount(List partAndVideoList) {
        // The null check reads the field, not the argument. When the field is set, it is replaced
        // by partAndVideoList and that list's size, Strings included, is returned; when the field
        // is null the result is 0.
        int count = 0;
        if (partAndVideos != null) {
            this.partAndVideos = partAndVideoList;
            count = partAndVideos.size();
        }
        return count;
    }

    /**
     * 视频总数
     * 
     * @return
     */
    public int setVideoCount(List partAndVideoList) {
        // Counts only Video entries. String entries are not counted.
        int count = 0;
        if (partAndVideoList != null) {
            this.partAndVideos = partAndVideoList;
            Iterator itr = partAndVideos.iterator();
            while (itr.hasNext()) {
                Object obj = itr.next();
                if (!(obj instanceof String)) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * 设置播放地址
     * 
     * @param type
     *            -1表示播放在线课件， 0表示播放视频，1表示音频
     */
    public void setUrl(int type, int action) {
        String playUrl = null;
        this.action = action;
        setDownloadVideoType(type);
        // For the normal action, type -1 means an online course. The stored media-check preference
        // then picks video when it is 0 and audio otherwise. Any other type is stored as the media
        // type and the plain video URL is used, with no HD choice.
        if (this.action == PlayerConstants.ACTION_LOAD_NORMAL_FLAG) {

            if (type == -1) {
                if (Preference.getInstance_2().readMediaCheck() == 0) {
                    playUrl = setVideoUrl();
                } else {
                    playUrl = setAudioUrl();
                }
            } else {
                this.setVideoMeidaType(type);
                playUrl = getVideourl();
            }
        } else if (this.action == PlayerConstants.ACTION_LOAD_AUDIO_FLAG) {
            playUrl = setAudioUrl();

        } else if (this.action == PlayerConstants.ACTION_LOAD_VIDEO_FLAG) {

            playUrl = setVideoUrl();
        }
        // When action matches none of the three flags, playUrl stays null. A Video must be
        // selected for this line to run. For example, action 0, type -1 and preference 1 make
        // setAudioUrl set media type 1, and the audio URL is stored.
        this.video.setPlayUrl(playUrl);

    }

    /**
     * 判断播放地址是否为AudioUrl
     * 
     * @return
     */
    public boolean playUrlIsAudio() {
        // True only when both URLs exist and are equal, as after setUrl has chosen setAudioUrl. A
        // Video must be selected.
        String playUrl = this.video.getPlayUrl(), audioUrl = this.video
                .getAudioUrl();
        if (playUrl != null && audioUrl != null && playUrl.equals(audioUrl)) {
            return true;
        }
        return false;
    }

    /**
     * 设置为音频播放路径
     * 
     * @return
     */
    private String setAudioUrl() {
        String url = getAudiourl();
        // The media type is set to the audio action value, 1, which the setUrl doc also uses to
        // mean audio.
        this.setVideoMeidaType(PlayerConstants.ACTION_LOAD_AUDIO_FLAG);
        return url;
    }

    /**
     * 设置视频播放路径
     * 
     * @return
     */
    private String setVideoUrl() {
        String url;
        // A preference of "1" asks for HD: the HD URL is used, or the plain URL if HD is empty.
        // Any other value, null included, uses the plain URL.
        if ("1".equals(Preference.getInstance_2()
                .readPlayVideoType())) {
            url = getVideoHDurl();
            if (StringUtil.isEmpty(url)) {
                url = getVideourl();
            }
        } else {
            url = getVideourl();
        }
        // Media type 0, the normal action value, marks the Video as video in the setUrl scheme.
        this.setVideoMeidaType(PlayerConstants.ACTION_LOAD_NORMAL_FLAG);
        return url;

    }

    /**
     * 获取并返回功能入口控制参数
     * 
     * @return
     */
    public int getAction() {
        return action;
    }

    /**
     * 设置功能入口控制参数
     * 
     * @param action
     */
    public void setAction(int action) {
        this.action = action;
    }

    /**
     * 获取下载的视频类型
     */
    public int getDownloadVideoType() {
        return downloadVideoType;
    }

    /**
     * 设置下载类型
     * 
     * @param downloadVideoType
     */
    public void setDownloadVideoType(int downloadVideoType) {
        this.downloadVideoType = downloadVideoType;
    }

}
