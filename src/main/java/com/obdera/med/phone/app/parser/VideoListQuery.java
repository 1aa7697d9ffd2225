/*
 * Builds the locally stored video list for a study-history entry, together with the index of that
 * entry's video within the list.
 */
package com.obdera.med.phone.app.parser;

import android.content.Context;

import com.obdera.frame.model.Arg;
import com.obdera.frame.parser.JsonParserHandler;
import com.obdera.frame.utils.KeyUtil;
import com.obdera.med.phone.app.entity.PageExtra;
import com.obdera.med.phone.app.model.QueryType;
import com.obdera.med.phone.course.entity.History;
import com.obdera.med.phone.course.entity.Video;
import com.obdera.med.phone.course.service.VideoService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 查询本地化视频列表
 */
public class VideoListQuery implements JsonParserHandler<VideoListQuery.VideoList> {

    /**
     * Serializable result pair; position stays 0 and videos stays an empty list when no History is
     * supplied.
     */
    public static class VideoList implements Serializable {
        private static final long serialVersionUID = 1L;
        public int position;
        public List<Video> videos = new ArrayList<Video>();
    }

    @Override
    public String getDataType() {
        return QueryType.Query_Video.name();
    }

    @Override
    public VideoList parseObject(Context context, Arg args, String holder) {
        VideoList videoList = new VideoList();
        // The instanceof check also rules out null, and any other argument type yields the empty
        // default result.
        if (args != null && args.object() != null && args.object() instanceof History) {
            History history = (History) args.object();
            // The lookup is keyed by the history's cware id as a string, the key from
            // KeyUtil.getKeyAndroidId, the current user and the history's subject.
            ArrayList<Video> videos = VideoService.selectPartAndVideo(
            history.getCwareid() + "", KeyUtil.getKeyAndroidId(context),
            PageExtra.getUid(), history.getSubjectID());// 本地数据
            // The index is computed over the same list that is returned, so position refers to an
            // element of videos.
            int position = VideoService.getVideoIndexPostion(videos, history.getVideoid());
            videoList.videos = videos;
            videoList.position = position;
        }
        return videoList;
    }
}
