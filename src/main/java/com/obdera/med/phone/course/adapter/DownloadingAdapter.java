/*
 * Shows the download queue as an expandable list, with one group per courseware and course name
 * and one child per video with its chapter and a circular progress. A child's progress depends on
 * two checks: whether its DownloadIndex is in the controller's queue, and whether it matches the
 * file DownloadManager reports as current. The DownloadingGroup list and the DownloadControler
 * passed in must therefore describe the same items the rows show. In edit mode, set through
 * setIs_edit, checkboxes appear. Tapping a group box pushes its state to all its children,
 * notifies the SelectChapterListener and redraws.
 */
package com.obdera.med.phone.course.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.classroom.cwarepackage.BaseVideo;
import com.obdera.download.down.BaseFile;
import com.obdera.download.down.DownloadControler;
import com.obdera.download.down.DownloadIndex;
import com.obdera.download.down.DownloadManager;
import com.obdera.med.phone.R;
import com.obdera.med.phone.app.ui.widget.CircleProgress;
import com.obdera.med.phone.course.entity.DownloadingChild;
import com.obdera.med.phone.course.entity.DownloadingGroup;

import java.util.ArrayList;

/**
 * 正在下载适配器
 * 
 */
public class DownloadingAdapter extends BaseExpandableListAdapter {

	/**
	 * Called after a group checkbox tap has updated the checked flags; may be left null, in which
	 * case only the redraw happens.
	 */
	protected SelectChapterListener selectChapterListener;
	private int main_videolist_no, main_videolist_yes;
	private LayoutInflater inflater;
	private ArrayList<DownloadingGroup> downloadingGroups;
	private Activity context;
	private DownloadControler downloader;
	/**
	 * When true, group and child rows show a checkbox drawn from isChecked; when false the
	 * checkbox is hidden with GONE so it takes no space.
	 */
	private boolean is_edit;

	public DownloadingAdapter(Activity context,
			ArrayList<DownloadingGroup> downloadingGroups,
			DownloadControler downloader, boolean is_edit) {
		this.context = context;
		this.is_edit = is_edit;
		this.downloadingGroups = downloadingGroups;
		this.downloader = downloader;
		this.downloadingGroups = downloadingGroups;
		inflater = LayoutInflater.from(context);
		main_videolist_no = context.getResources().getColor(
				R.color.main_videolist_no);
		main_videolist_yes = context.getResources()
				.getColor(R.color.black);
	}

	public Object getChild(int groupPosition, int childPosition) {
		ArrayList<DownloadingChild> downloadingChildList = downloadingGroups
				.get(groupPosition).getDownloadingChilds();
		return downloadingChildList.get(childPosition);
	}

	/**
	 * Ids are just positions, and hasStableIds returns false, so the list does not rely on them
	 * surviving data changes.
	 */
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * Only stores the flag; rows change only after the caller triggers a redraw such as
	 * notifyDataSetChanged.
	 */
	public void setIs_edit(boolean is_edit) {
		this.is_edit = is_edit;
	}

	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		CommonItem commonItem = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.downloading_child_item,
					null);
		}
		// The holder is kept in the view tag so findViewById runs once per inflated child view and
		// recycled views reuse the lookups.
		commonItem = (CommonItem) convertView.getTag();
		if (commonItem == null) {
			commonItem = new CommonItem();
			commonItem.videoName = (TextView) convertView
					.findViewById(R.id.videoName);
			commonItem.chapterName = (TextView) convertView
					.findViewById(R.id.chapterName);
			commonItem.childSelectImage = (ImageView) convertView
					.findViewById(R.id.childSelectImage);
			commonItem.downloadProgress = (CircleProgress) convertView
					.findViewById(R.id.download_progress);
			commonItem.progressLayout = (LinearLayout) convertView
					.findViewById(R.id.progressLayout);
			commonItem.downloadProgressTextView = (TextView) convertView
					.findViewById(R.id.downloadProgressTextView);
			convertView.setTag(commonItem);
		}
		final DownloadingChild dc = downloadingGroups.get(groupPosition)
				.getDownloadingChilds().get(childPosition);
		commonItem.videoName.setText(dc.getVideoName());
		commonItem.chapterName.setText(dc.getChapterName());
		if (is_edit) {
			commonItem.childSelectImage.setVisibility(View.VISIBLE);
			if (dc.isChecked()) {
				commonItem.childSelectImage
						.setImageResource(R.drawable.checkbox_selected);
			} else {
				commonItem.childSelectImage
						.setImageResource(R.drawable.checkbox_unselected);
			}
		} else {
			commonItem.childSelectImage.setVisibility(View.GONE);
		}

		// The pause background is the default for every child; only the not-queued status 4 branch
		// below swaps it for the download icon.
		commonItem.downloadProgress
				.setBackgroundResource(R.drawable.btn_download_pause);
		BaseFile baseFile = DownloadManager.getBaseFile();
		DownloadIndex downloadIndex = new DownloadIndex(dc.getCwareID(),
				dc.getVideoID());
		// Queue membership and the current-file match both rely on DownloadIndex equality built
		// from the cware ID and video ID.
		if (downloader.getDownloadings().contains(downloadIndex)) {
			// 当前下载项在正在下载队列中
			if (null != baseFile
					&& baseFile.getDownloadIndex().equals(downloadIndex)) {
				// 当前下载项为正在下载项
				if (dc.getDownloadSize() > 0) {// 当前下载项有下载大小
					// For the file being downloaded the stored percent is used; if it is 0 the
					// value is recomputed from the sizes, so a stored 0 still shows the bytes
					// already fetched.
					int percent = dc.getPercent();
					if (percent == 0) {
						percent = getPercent(dc);
					}
				
					
					commonItem.downloadProgress.setMainProgress(percent);
					commonItem.downloadProgressTextView.setText(percent + "%");
				} else {
					commonItem.downloadProgress.setMainProgress(0);
					commonItem.downloadProgressTextView.setText("0%");
				}
			} else {
				// Queued but not current: the percent is always computed from downloaded and total
				// size; nothing fetched yet shows 0%.
				if (dc.getDownloadSize() > 0) {
					commonItem.downloadProgress.setMainProgress(getPercent(dc));
					commonItem.downloadProgressTextView.setText(getPercent(dc)
							+ "%");
				} else {
					commonItem.downloadProgress.setMainProgress(0);
					commonItem.downloadProgressTextView.setText("0%");
				}
			}
		} else {
			// Outside the queue only status 4 gets the download icon and a percent; for any other
			// status this method does not set the progress or its text.
			if (dc.getDownloadStatus() == 4) {
				commonItem.downloadProgress
						.setBackgroundResource(R.drawable.btn_download);
				if (dc.getDownloadSize() > 0) {
					commonItem.downloadProgress.setMainProgress(getPercent(dc));
					commonItem.downloadProgressTextView.setText(getPercent(dc)
							+ "%");
				} else {
					commonItem.downloadProgress.setMainProgress(0);
					commonItem.downloadProgressTextView.setText("0%");
				}
			}

		}

		return convertView;
	}

	// 对百分比进行判断
	private int getPercent(BaseVideo dc) {
		// Percent is the downloaded size divided by one hundredth of the file size, for example
		// file 20000 and downloaded 5000 give 20000/100 = 200 and 5000/200 = 25. A zero size, or
		// one whose hundredth comes out as 0, returns 0 instead of dividing by zero.
		int percent = 0;
		try {
			if (dc.getFileSize() > 0) {
				if (dc.getFileSize() / 100 == 0) {
					percent = 0;
				} else {
					percent = (int) (dc.getDownloadSize() / (dc.getFileSize() / 100));
				}
			}
		} catch (ArithmeticException e) {
			e.printStackTrace();
		}
		return percent;
	}

	/**
	 * One holder type serves both row kinds: child rows fill the video, chapter, checkbox and
	 * progress fields, and group rows fill the name, checkbox and arrow fields.
	 */
	class CommonItem {
		public TextView courseName;
		public TextView cwareName;
		public TextView videoName;
		public TextView chapterName;
		public ImageView childSelectImage;
		public CircleProgress downloadProgress;
		public TextView downloadProgressTextView;
		public ImageView groupRightImage;
		public ImageView groupSelectImage;
		public LinearLayout progressLayout;
	}

	public int getChildrenCount(int groupPosition) {
		int count = 0;
		// A group whose child list is null counts as having no children.
		if (null != downloadingGroups.get(groupPosition).getDownloadingChilds()) {
			count = downloadingGroups.get(groupPosition).getDownloadingChilds()
					.size();
		}
		return count;
	}

	public Object getGroup(int groupPosition) {
		return downloadingGroups.get(groupPosition);
	}

	public int getGroupCount() {
		return downloadingGroups.size();
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public void setSelectChapterListener(SelectChapterListener selectChapterLis) {
		selectChapterListener = selectChapterLis;
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		CommonItem commonItem = null;
		// Final so the click listener below acts on this group; the listener is replaced on every
		// bind, so a recycled view always points at the group it now shows.
		final DownloadingGroup downloadingGroup = downloadingGroups
				.get(groupPosition);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.downloading_group_item, null);
		}
		commonItem = (CommonItem) convertView.getTag();
		if (commonItem == null) {
			commonItem = new CommonItem();
			commonItem.cwareName = (TextView) convertView
					.findViewById(R.id.cwareName);
			commonItem.courseName = (TextView) convertView
					.findViewById(R.id.courseName);
			commonItem.groupSelectImage = (ImageView) convertView
					.findViewById(R.id.groupSelectImage);
			commonItem.groupRightImage = (ImageView) convertView
					.findViewById(R.id.groupRightImage);
			convertView.setTag(commonItem);
		}

		commonItem.cwareName.setText(downloadingGroup.getCwareName());
		commonItem.courseName.setText(downloadingGroup.getCourseName());

		if (is_edit) {
			commonItem.groupSelectImage.setVisibility(View.VISIBLE);

			if (downloadingGroup.isChecked()) {
				commonItem.groupSelectImage
						.setImageResource(R.drawable.checkbox_selected);
			} else {
				commonItem.groupSelectImage
						.setImageResource(R.drawable.checkbox_unselected);
			}
		} else {
			commonItem.groupSelectImage.setVisibility(View.GONE);
		}

		// The arrow image follows the expanded state passed in by the list on each bind.
		if (isExpanded) {// 展开
			commonItem.groupRightImage
					.setImageResource(R.drawable.list_btn_packup);
		} else {// 合并
			commonItem.groupRightImage
					.setImageResource(R.drawable.list_btn_openup);
		}

		// The toggle is led by the group: the new state is the inverse of the group's flag and
		// every child is forced to match, whatever each child held before.
		commonItem.groupSelectImage.setOnClickListener(new View.OnClickListener() {
			private ArrayList<DownloadingChild> downloadingChilds;

			@Override
			public void onClick(View v) {
				int childCount;
				downloadingChilds = downloadingGroup.getDownloadingChilds();
				childCount = null == downloadingChilds ? 0 : downloadingChilds.size();
				DownloadingChild downloadingChild;
				if (downloadingGroup.isChecked()) {// 如果已选中，则取消子项选中
					downloadingGroup.setChecked(false);
					for (int i = 0; i < childCount; i++) {
						downloadingChild = downloadingChilds.get(i);
						if (downloadingChild.isChecked()) {
							downloadingChild.setChecked(false);
						}
					}
				} else {// 未选中，则选中子项
					downloadingGroup.setChecked(true);
					for (int i = 0; i < childCount; i++) {
						downloadingChild = downloadingChilds.get(i);
						if (!downloadingChild.isChecked()) {
							downloadingChild.setChecked(true);
						}
					}
				}
				// The listener runs once all flags are updated, and the whole list is redrawn
				// afterwards so group and child checkboxes show the new state.
				if (null != selectChapterListener) {
					selectChapterListener.onClick();
				}
				notifyDataSetChanged();
			}
		});

		return convertView;
	}

	public boolean hasStableIds() {
		return false;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public interface SelectChapterListener {
		public void onClick();
	}
}
