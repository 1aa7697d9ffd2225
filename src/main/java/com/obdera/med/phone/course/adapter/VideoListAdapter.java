/*
 * Feeds a ListView with one flat list that mixes chapter titles, held as String, and Video
 * entries. getView reuses rows through the VideoItem holder stored in each row's tag. For each
 * element it shows either the chapter block or the video block of the same layout. For videos, a
 * bought course (PageExtra.isBuy) or a trial video decides the name colour, the icon and the
 * download mark. setPartAndVideos only swaps the list, so the view redraws only after
 * notifyDataSetChanged.
 */
package com.obdera.med.phone.course.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.frame.utils.TimeUtil;
import com.obdera.med.phone.R;
import com.obdera.med.phone.app.entity.PageExtra;
import com.obdera.med.phone.course.entity.Video;

import java.util.List;

public class VideoListAdapter extends BaseAdapter {

    /**
     * Resolves the three name colours once here, so getView only assigns ints. The list may be
     * null, and getCount then reports an empty list.
     */
    public VideoListAdapter(Activity context, List partandVideos) {
        this.partandVideos = partandVideos;
        inflater = context.getLayoutInflater();
        color_last = context.getResources().getColor(R.color.main_videolist_last);
        color_has = context.getResources().getColor(R.color.main_videolist_yes);
        color_no_buy = context.getResources().getColor(R.color.main_videolist_no_buy);
    }

    public void setPartAndVideos(List partandVideos) {
        this.partandVideos = partandVideos;
    }

    @Override
    public int getCount() {
        return null == partandVideos ? 0 : partandVideos.size();
    }

    @Override
    public Object getItem(int position) {
        return position < partandVideos.size() ? partandVideos.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Uses the position itself as the id; a position at or past the end, for example 7 in a
        // five-item list, yields 0.
        return position < partandVideos.size() ? position : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VideoItem videoitem = null;
        // Only a fresh row is inflated and has its child views looked up; a recycled row already
        // carries its holder in its tag.
        if (convertView == null) {
            videoitem = new VideoItem();
            convertView = inflater.inflate(R.layout.course_vedio_item, null);
            videoitem.videoNameTextView = (TextView) convertView.findViewById(R.id.videoNameTextView);
            videoitem.videoDownloadStatusTextView = (TextView) convertView.findViewById(R.id.videoDownloadStatusTextView);

            videoitem.chapterNameTextView = (TextView) convertView.findViewById(R.id.chapterNameTextView);
            videoitem.videoLengthTextView = (TextView) convertView.findViewById(R.id.videoLengthTextView);
            videoitem.videoLeftImageView = (ImageView) convertView.findViewById(R.id.videoLeftImageView);
            videoitem.chapterLayout = (LinearLayout) convertView.findViewById(R.id.chapterLayout);
            videoitem.videoLayout = (LinearLayout) convertView.findViewById(R.id.videoLayout);
            convertView.setTag(videoitem);
        }

        if (convertView.getTag() instanceof VideoItem) {
            videoitem = (VideoItem) convertView.getTag();
        }

        // Every element must be a String or a Video, because any other type fails the cast in the
        // video branch.
        Object obj = partandVideos.get(position);
        if (obj instanceof String) {// 章
            String partname = (String) obj;
            // Both blocks are toggled on every call because a recycled row may still show the
            // other kind of item.
            videoitem.chapterLayout.setVisibility(View.VISIBLE);
            videoitem.videoLayout.setVisibility(View.GONE);
            videoitem.chapterNameTextView.setText(partname);
        } else {// 视频
            Video video = (Video) obj;
            videoitem.chapterLayout.setVisibility(View.GONE);
            videoitem.videoLayout.setVisibility(View.VISIBLE);

            videoitem.videoNameTextView.setText(video.getVideoName());
            String length = TimeUtil.getString(video.getLength());
            videoitem.videoLengthTextView.setText("时长：" + length);
            // Comparing from the literal side keeps a null demotype from throwing, and "1" marks a
            // trial video.
            if (PageExtra.isBuy() || "1".equals(video.getDemotype())) {// 已购买或可试听的视频
                if (video.isLastPlay()) {// 最后播放过的视频
                    videoitem.videoNameTextView.setTextColor(color_last);
                } else {
                    videoitem.videoNameTextView.setTextColor(color_has);
                }
                videoitem.videoLeftImageView.setImageResource(R.drawable.list_btn_video);
                // Status 1 shows the download mark. Every branch sets its visibility so that a
                // recycled row does not keep a stale mark.
                if (video.getDownloadStatus() == 1) {
                    videoitem.videoDownloadStatusTextView.setVisibility(View.VISIBLE);
                } else {
                    videoitem.videoDownloadStatusTextView.setVisibility(View.GONE);
                }
            } else {
                videoitem.videoNameTextView.setTextColor(color_no_buy);
                videoitem.videoLeftImageView.setImageResource(R.drawable.list_btn_lock);
                videoitem.videoDownloadStatusTextView.setVisibility(View.GONE);

            }
        }

        return convertView;

    }

    /**
     * Holds one row's child views so that findViewById runs once per inflated row rather than on
     * every getView.
     */
    final class VideoItem {
        public TextView videoNameTextView; // 名称
        public TextView videoLengthTextView;// 时长
        public TextView videoDownloadStatusTextView;
        public ImageView videoLeftImageView;
        public TextView chapterNameTextView;
        public LinearLayout chapterLayout;
        public LinearLayout videoLayout;
    }

    private List partandVideos;
    private LayoutInflater inflater;
    private int color_last;// 上次播放颜色
    private int color_has;// 正常播放颜色
    private int color_no_buy;// 未购买颜色
}
