/*
 * Shows a player's playlist from one list that mixes String entries, drawn as part title rows,
 * with Video entries, drawn as video rows. The current video, set by setSelectedPositionItem, gets
 * the highlight color. When PageExtra reports no purchase, any video whose demo type is "0" is
 * drawn in the unavailable color instead.
 */
package com.obdera.med.phone.course.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.med.phone.R;
import com.obdera.med.phone.app.entity.PageExtra;
import com.obdera.med.phone.course.entity.Video;

import java.util.List;

/**
 * player video list adapter
 * 
 * 
 */
public class PlayerVideoListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private int videoSize = 0;
	private float titleTextSize;
	private float contentTextSize;
	/**
	 * Entries must be String or Video; any other type fails the Video cast in getView.
	 */
	private List partandVideos;
	private Activity context;
	/**
	 * Position in the mixed list, so title rows count too; -1 highlights no row.
	 */
	private int currPostion = -1;
	private int normalTextColor;
	private int currTextColor;
	private int main_videolist_no;

	public PlayerVideoListAdapter(Activity context, List CwareNodeList) {

		this.partandVideos = CwareNodeList;
		inflater = context.getLayoutInflater();
		videoSize = CwareNodeList.size();

		normalTextColor = context.getResources().getColor(R.color.black);

		currTextColor = context.getResources().getColor(
				R.color.main_videolist_last);
		main_videolist_no = context.getResources().getColor(
				R.color.main_videolist_no);
		this.context = context;

	}

	/**
	 * Stores the position and redraws at once, so the highlight moves with no further call.
	 */
	public void setSelectedPositionItem(int postion) {
		currPostion = postion;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return partandVideos == null ? 0 : partandVideos.size();
	}

	@Override
	public Object getItem(int position) {
		return (position < partandVideos.size() ? partandVideos.get(position)
				: null);
	}

	@Override
	public long getItemId(int position) {
		return (position < partandVideos.size() ? position : 0);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		VideoItem videoitem = null;

		if (convertView == null) {
			videoitem = new VideoItem();
			convertView = inflater.inflate(R.layout.player_videolist_item, null);
			videoitem.videoname = (TextView) convertView
					.findViewById(R.id.videoname);
			videoitem.nameTextView = (TextView) convertView
					.findViewById(R.id.titleName);
			videoitem.title_layout = (LinearLayout) convertView
					.findViewById(R.id.title_layout);
			videoitem.content_layout = (LinearLayout) convertView
					.findViewById(R.id.content_layout);
			convertView.setTag(videoitem);
		}

		// Reuses the holder from the tag set when the view was first inflated.
		Object o = convertView.getTag();
		if (o instanceof VideoItem) {
			videoitem = (VideoItem) convertView.getTag();
		}

		Object object = partandVideos.get(position);
		// Title rows hide the video layout and video rows hide the title layout, since one
		// recycled view can serve either kind.
		if (object instanceof String) {
			String partname = (String) object;
			videoitem.nameTextView.setText(partname);
			videoitem.nameTextView.setTextColor(normalTextColor);
			videoitem.content_layout.setVisibility(View.GONE);
			videoitem.title_layout.setVisibility(View.VISIBLE);
		} else {
			Video demo = (Video) object;
			videoitem.title_layout.setVisibility(View.GONE);
			videoitem.content_layout.setVisibility(View.VISIBLE);
			videoitem.videoname.setText(demo.getVideoName());
			String demotype = demo.getDemotype();

			// The highlight is applied first and the purchase check second, so a demo-type "0"
			// video shown without purchase takes the unavailable color even when it is the current
			// one.
			if (position == currPostion) {
				videoitem.videoname.setTextColor(currTextColor);
			} else {
				videoitem.videoname.setTextColor(normalTextColor);
			}
			if (!PageExtra.isBuy()) {
				if ("0".equals(demotype)) {
					videoitem.videoname.setTextColor(main_videolist_no);
				}
			}
		}

		return convertView;
	}

	final class VideoItem {
		public LinearLayout title_layout;
		public LinearLayout content_layout;
		public TextView nameTextView;
		public TextView videoname;
	}
}
