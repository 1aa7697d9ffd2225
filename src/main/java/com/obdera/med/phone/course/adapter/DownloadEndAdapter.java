/*
 * Lists downloaded videos grouped under chapter headings, drawing each entry of one mixed list
 * either as a chapter row or as a video row with name, length and an icon. The public is_edit flag
 * switches the icon to a checkbox that reflects each Video's checked state. The last-played video
 * gets a distinct name color, read once in the constructor.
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
import com.obdera.med.phone.course.entity.Video;

import java.util.ArrayList;

/**
 * 下载完成界面课程列表内容适配器
 */
public class DownloadEndAdapter extends BaseAdapter {
	private LayoutInflater inflater;

	/**
	 * Raw list mixing String chapter names and Video objects in display order; getView tells them
	 * apart with instanceof.
	 */
	private ArrayList mPartandVideos;// 章节集合 视频集合
	/**
	 * Read on every bind, so a change takes effect once the list is redrawn.
	 */
	public boolean is_edit = false;

	private int main_videolist_yes;
	private int main_videolist_last;

	public DownloadEndAdapter(Activity ctx, ArrayList partandVideos,
			boolean is_edit) {
		this.inflater = ctx.getLayoutInflater();
		this.is_edit = is_edit;
		this.mPartandVideos = partandVideos;
		main_videolist_yes = ctx.getResources().getColor(R.color.main_videolist_yes);
		main_videolist_last = ctx.getResources().getColor(R.color.main_videolist_last);
	}

	@Override
	public int getCount() {
		return mPartandVideos.size();
	}

	@Override
	public Object getItem(int position) {
		return position < mPartandVideos.size() ? (Object) mPartandVideos.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		return position < mPartandVideos.size() ? (long) position : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder is created with the inflated view and stored as its tag, so a recycled view
		// is assumed to carry a ViewHodler.
		ViewHodler hodler = null;
		if (convertView == null) {
			hodler = new ViewHodler();
			convertView = inflater.inflate(R.layout.download_end_item, null);
			hodler.videoNameTextView = (TextView) convertView
					.findViewById(R.id.videoNameTextView);
			hodler.chapterNameTextView = (TextView) convertView
					.findViewById(R.id.chapterNameTextView);
			hodler.videoLengthTextView = (TextView) convertView
					.findViewById(R.id.videoLengthTextView);

			hodler.videoLeftImageView = (ImageView) convertView
					.findViewById(R.id.videoLeftImageView);
			hodler.chapterLayout = (LinearLayout) convertView
					.findViewById(R.id.chapterLayout);
			hodler.videoLayout = (LinearLayout) convertView
					.findViewById(R.id.videoLayout);
			convertView.setTag(hodler);
		} else {
			hodler = (ViewHodler) convertView.getTag();
		}
		if (mPartandVideos != null && !mPartandVideos.isEmpty()
				&& mPartandVideos.size() >= position) {
			Object obj = mPartandVideos.get(position);
			// String entries show the chapter layout and hide the video layout. Every other entry
			// is cast to Video, so any other type throws ClassCastException.
			if (obj instanceof String) {
				String partname = (String) obj;
				hodler.chapterLayout.setVisibility(View.VISIBLE);
				hodler.videoLayout.setVisibility(View.GONE);
				hodler.chapterNameTextView.setText(partname);
			} else {

				Video video = (Video) obj;
				hodler.chapterLayout.setVisibility(View.GONE);
				hodler.videoLayout.setVisibility(View.VISIBLE);
				hodler.videoNameTextView.setText(video.getVideoName());
				String length = TimeUtil.getString(video.getLength());
				// The length is formatted by TimeUtil and prefixed with a Chinese duration label.
				hodler.videoLengthTextView.setText("时长：" + length);
				// In edit mode the icon mirrors the video's checked flag; otherwise every video
				// shows the plain video icon.
				if (is_edit) {
					if (video.isChecked()) {
						hodler.videoLeftImageView
								.setImageResource(R.drawable.checkbox_selected);
					} else {
						hodler.videoLeftImageView
								.setImageResource(R.drawable.checkbox_unselected);
					}
				} else {
					hodler.videoLeftImageView
							.setImageResource(R.drawable.list_btn_video);
				}

				// Both branches set a color because recycled rows would otherwise keep the
				// previous row's highlight.
				if (video.isLastPlay()) {
					hodler.videoNameTextView
                            .setTextColor(main_videolist_last);
                }
                else{
                	hodler.videoNameTextView
                    .setTextColor(main_videolist_yes);
                }

			}
		}
		return convertView;
	}

	public class ViewHodler {
		public TextView videoNameTextView;
		public TextView chapterNameTextView;
		public TextView videoLengthTextView;

		public ImageView videoLeftImageView;

		public LinearLayout chapterLayout;
		public LinearLayout videoLayout;

	}

}
