/*
 * Stores the videos and chapter parts parsed by MyVideoRequest.parseMyVideos in the database for
 * one courseware. Everything runs inside one transaction: buyers first lose the videos already
 * stored for cwareID, then each video is inserted with its six media URLs AES-encrypted under the
 * Android-ID key, and finally all the parts are inserted. The handler is told of success after the
 * commit.
 */
package com.obdera.med.phone.course.task;

import android.content.Context;
import android.os.Handler;

import com.obdera.frame.crypto.AES;
import com.obdera.frame.db.DatabaseUtil;
import com.obdera.frame.utils.KeyUtil;
import com.obdera.frame.utils.StringUtil;
import com.obdera.med.phone.app.entity.PageExtra;
import com.obdera.med.phone.course.entity.Video;
import com.obdera.med.phone.course.entity.VideoPart;
import com.obdera.med.phone.course.message.CourseMessage;
import com.obdera.med.phone.course.service.VideoPartService;
import com.obdera.med.phone.course.service.VideoService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VideoThread implements Runnable {

    private Context context;

    private Handler handler;

    private List<Video> videos;

    /**
     * Can be null when the parsed XML had no chapterlist, because it is copied straight from the
     * map.
     */
    private ArrayList<VideoPart> videopParts;

    private String cwareID;

    public VideoThread(Context context, Handler handler, HashMap hashMap, String cwareID) {
        this.context = context;
        this.handler = handler;
        // The keys "videos" and "videoParts" must match the ones written by parseMyVideos.
        this.videos = (List<Video>) hashMap.get("videos");
        this.videopParts = (ArrayList<VideoPart>) hashMap.get("videoParts");
        this.cwareID = cwareID;
    }

    @Override
    public void run() {
        DatabaseUtil.getInstance().beginTransaction();
        // Only buyers have their existing videos for this courseware deleted before the new ones
        // are inserted.
        if (PageExtra.isBuy()) {
            VideoService.deleteVideo(cwareID);
        }
        // The key is fetched once and reused to encrypt every URL of every video.
        String androidid = KeyUtil.getKeyAndroidId(context);
        for (Video v : videos) {
            // Each URL field stays an empty string when its source is null or empty or when
            // encryption throws, and the row is still inserted.
            String audio = "";
            String video = "";
            String videoHD = "";
            String zipaudio = "";
            String zipvideo = "";
            String zipvideoHD = "";
            if (StringUtil.isNotNull(v.getAudioUrl())) {
                try {
                    audio = AES.encrypt(androidid, v.getAudioUrl());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (StringUtil.isNotNull(v.getVideoUrl())) {
                try {
                    video = AES.encrypt(androidid, v.getVideoUrl());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (StringUtil.isNotNull(v.getVideoHDUrl())) {
                try {
                    videoHD = AES.encrypt(androidid, v.getVideoHDUrl());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (StringUtil.isNotNull(v.getZipAudioUrl())) {
                try {
                    zipaudio = AES.encrypt(androidid, v.getZipAudioUrl());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (StringUtil.isNotNull(v.getZipVideoUrl())) {
                try {
                    zipvideo = AES.encrypt(androidid, v.getZipVideoUrl());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (StringUtil.isNotNull(v.getZipVideoHDUrl())) {
                try {
                    zipvideoHD = AES.encrypt(androidid, v.getZipVideoHDUrl());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The video ID is passed through StringUtil.unformatVid before it is stored, and the
            // two zeros are fixed arguments.
            VideoService.insertVideo(cwareID, StringUtil.unformatVid(v.getVideoID()), v.getVideoName(),
                    v.getLength(), audio, video, videoHD, 0, 0, v.getPartid(), v.getDemotype(), zipaudio,
                    zipvideo, zipvideoHD);

        }
        VideoPartService.insertAllPart(videopParts, cwareID);
        // Marking the transaction successful before endTransaction is what commits the video and
        // part inserts together.
        DatabaseUtil.getInstance().setTransactionSuccessful();
        DatabaseUtil.getInstance().endTransaction();
        // MYVIDEO_SAVE_SUCCESS is sent only after the transaction has ended.
        handler.sendEmptyMessage(CourseMessage.MYVIDEO_SAVE_SUCCESS);
    }

}
