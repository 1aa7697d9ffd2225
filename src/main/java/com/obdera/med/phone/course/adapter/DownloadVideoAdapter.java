/*
 * Lists videos under chapter headings from one mixed list of String chapter names and Video
 * objects. For a video row, getView asks the DownloadControler whether the video's cware and video
 * IDs are among current downloads. If they are, the row shows a pause button with a percentage; if
 * not, it shows a download button and reads the video's own download status. The percentage comes
 * from the video's percent field when it is the file DownloadManager reports, and otherwise from
 * getPercent.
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

import com.obdera.download.down.BaseFile;
import com.obdera.download.down.DownloadControler;
import com.obdera.download.down.DownloadIndex;
import com.obdera.download.down.DownloadManager;
import com.obdera.frame.utils.TimeUtil;
import com.obdera.med.phone.R;
import com.obdera.med.phone.app.ui.widget.CircleProgress;
import com.obdera.med.phone.course.entity.Video;

import java.util.ArrayList;

/**
 * 下载中界面课程列表内容适配器
 */
public class DownloadVideoAdapter extends BaseAdapter {
	private LayoutInflater inflater;

	private ArrayList mPartandVideos;// 章节集合 视频集合
	/**
	 * Supplies the collection of active DownloadIndex entries that is checked on every bind of a
	 * video row.
	 */
	private DownloadControler downloader;

	private int main_videolist_yes;
	private int main_videolist_last;

	public DownloadVideoAdapter(Activity ctx, ArrayList partandVideos,
			DownloadControler downloader) {
		this.inflater = ctx.getLayoutInflater();
		this.downloader = downloader;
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
		ViewHodler hodler = null;
		if (convertView == null) {
			hodler = new ViewHodler();
			convertView = inflater.inflate(R.layout.download_video_item, null);
			hodler.videoNameTextView = (TextView) convertView
					.findViewById(R.id.videoNameTextView);
			hodler.videoDownloadStatusTextView = (TextView) convertView
					.findViewById(R.id.videoDownloadStatusTextView);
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

			hodler.downloadProgress = (CircleProgress) convertView
					.findViewById(R.id.download_progress);
			hodler.progressLayout = (LinearLayout) convertView
					.findViewById(R.id.progressLayout);
			hodler.downloadProgressTextView = (TextView) convertView
					.findViewById(R.id.downloadProgressTextView);
			convertView.setTag(hodler);
		} else {
			hodler = (ViewHodler) convertView.getTag();
		}
		if (mPartandVideos != null && !mPartandVideos.isEmpty()
				&& mPartandVideos.size() >= position) {
			Object obj = mPartandVideos.get(position);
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
				hodler.videoLengthTextView.setText("时长：" + length);

				// Defaults for a video row, reset on every bind: progress visible, pause
				// background, status text hidden; later branches override them.
				hodler.progressLayout.setVisibility(View.VISIBLE);
				hodler.downloadProgress
						.setBackgroundResource(R.drawable.btn_download_pause);
				hodler.videoDownloadStatusTextView.setVisibility(View.GONE);

				// May be null. When non-null, its DownloadIndex identifies the file
				// DownloadManager returns, and it is compared with this row below.
				BaseFile baseFile = DownloadManager.getBaseFile();

				// Row identity for the contains and equals checks, built from the video's cware ID
				// and video ID.
				DownloadIndex downloadIndex = new DownloadIndex(
						video.getCwareID(), video.getVideoID());
				if (downloader.getDownloadings().contains(downloadIndex)) {
					hodler.downloadProgressTextView.setVisibility(View.VISIBLE);
					// Without a base file, every active row uses the percentage computed from its
					// sizes.
					if (baseFile == null) {
						if (video.getDownloadSize() > 0) {
							hodler.downloadProgress.setMainProgress(getPercent(video));
							hodler.downloadProgressTextView.setText(getPercent(video) + "%");
						} else {
							hodler.downloadProgress.setMainProgress(0);
							hodler.downloadProgressTextView.setText("0%");
						}
					} else if (baseFile.getDownloadIndex().equals(downloadIndex)) {
						if (video.getDownloadSize() > 0) {
							int baseFilePercent = video.getPercent();
							if (baseFilePercent == 0) {
								baseFilePercent = getPercent(video);
							}
							hodler.downloadProgress
									.setMainProgress(baseFilePercent);
							hodler.downloadProgressTextView.setText(baseFilePercent + "%");
						} else {
							hodler.downloadProgress.setMainProgress(0);
							hodler.downloadProgressTextView.setText("0%");
						}
					} else {
						if (video.getDownloadSize() > 0) {
							hodler.downloadProgress
									.setMainProgress(getPercent(video));
							hodler.downloadProgressTextView.setText(getPercent(video) + "%");
						} else {
							hodler.downloadProgress.setMainProgress(0);
							hodler.downloadProgressTextView.setText("0%");
						}
					}
				} else {
					// Not in the active set: the percentage text is hidden and the download button
					// is shown, then the video's status decides the rest.
					hodler.downloadProgressTextView.setVisibility(View.GONE);
					hodler.downloadProgress
							.setBackgroundResource(R.drawable.btn_download);
					if (video.getDownloadStatus() == 0) {
						hodler.downloadProgress.setMainProgress(0);
						hodler.downloadProgressTextView.setText("0%");
					} else if (video.getDownloadStatus() == 1) {
						hodler.progressLayout.setVisibility(View.GONE);
						hodler.videoDownloadStatusTextView
								.setVisibility(View.VISIBLE);
					} else if (video.getDownloadStatus() == 4) {
						hodler.downloadProgressTextView
								.setVisibility(View.VISIBLE);
						if (video.getDownloadSize() > 0) {
							hodler.downloadProgress
									.setMainProgress(getPercent(video));
							hodler.downloadProgressTextView.setText(getPercent(video) + "%");
						} else {
							hodler.downloadProgress.setMainProgress(0);
							hodler.downloadProgressTextView.setText("0%");
						}
					}
				}
				// Both branches set a color so recycled rows do not keep the previous highlight.
				if (video.isLastPlay()) {
					hodler.videoNameTextView
							.setTextColor(main_videolist_last);
				} else {
					hodler.videoNameTextView
							.setTextColor(main_videolist_yes);
				}
			}
		}
		return convertView;
	}

	/**
	 * Divides the downloaded size by one percent of the file size using integer arithmetic, e.g.
	 * 500 of 2000 gives 500 / 20 = 25. A file size under 100 makes one percent 0, so the guard
	 * returns 0.
	 */
	private int getPercent(Video video) {

		int percent = 0;
		try {
			if (video.getFileSize() > 0 && video.getFileSize() / 100 != 0) {
				percent = video.getDownloadSize() / (video.getFileSize() / 100);
			}

		} catch (ArithmeticException e) {
			e.printStackTrace();
		}
		return percent;
	}

	/**
	 * Row view references found once per inflated view and stored in its tag.
	 */
	public class ViewHodler {
		public TextView videoNameTextView;
		public TextView videoDownloadStatusTextView;
		public TextView chapterNameTextView;
		public TextView videoLengthTextView;

		public ImageView videoLeftImageView;

		public LinearLayout chapterLayout;
		public LinearLayout videoLayout;

		public CircleProgress downloadProgress;
		public LinearLayout progressLayout;
		public TextView downloadProgressTextView;

	}

}
