/*
 * Feeds an expandable list in which each group is a Major and its children are that major's
 * topics. Group rows show the major name with an arrow icon that reflects expansion. Child rows
 * show the topic name and an introduce button that opens ShoppingIntroduceActivity with the
 * major's id as the "tutorId" extra. setMajorLists swaps the backing list without refreshing the
 * view.
 */
package com.obdera.med.phone.shopping.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.med.phone.R;
import com.obdera.med.phone.app.entity.Major;
import com.obdera.med.phone.app.entity.Topic;
import com.obdera.med.phone.shopping.ui.ShoppingIntroduceActivity;

import java.util.List;

/**
 * 科目和题库列表
 */

public class MajorAndTopicAdapter extends BaseExpandableListAdapter {

	private Context context;
	private LayoutInflater inflater = null;
	private List<Major> majorLists;

	public MajorAndTopicAdapter(Context ctx, List<Major> majorLists) {
		this.context = ctx;
		this.majorLists = majorLists;
		inflater = LayoutInflater.from(ctx);
	}

	public Object getChild(int groupPosition, int childPosition) {
		List<Topic> topiclist = majorLists.get(groupPosition).getTopics();
		topiclist.get(childPosition);
		return null;
	}

	/**
	 * Ids are positions, and hasStableIds is false, so ids shift when the list changes.
	 */
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * Expects a non-null majorLists and a non-null topic list per major; only getGroupCount guards
	 * against a null list.
	 */
	public int getChildrenCount(int groupPosition) {
		Major major = majorLists.get(groupPosition);
		List<Topic> topiclist = major.getTopics();
		return topiclist.size();
	}

	public Object getGroup(int groupPosition) {
		return majorLists.get(groupPosition);
	}

	public int getGroupCount() {
		return (null != majorLists) ? majorLists.size() : 0;
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public boolean hasStableIds() {
		return false;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.shopping_major_item, null);
		}
		TextView majorName = (TextView) convertView
				.findViewById(R.id.major_name);
		majorName.setText(majorLists.get(groupPosition).getName());
		ImageView groupIcon = (ImageView) convertView
				.findViewById(R.id.group_icon);
		// Both branches set the icon, because a recycled group view keeps whatever icon it last
		// showed.
		if (isExpanded) {
			groupIcon.setImageResource(R.drawable.icon_arrow_down);
		} else {
			groupIcon.setImageResource(R.drawable.icon_arrow);
		}
		return convertView;
	}

	public View getChildView(final int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		Major major = majorLists.get(groupPosition);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.shopping_topic_item, null);
		}
		TextView topicName = (TextView) convertView
				.findViewById(R.id.topic_name);
		topicName.setText(((Topic) major.getTopics().get(childPosition)).getTname());
		Button introduce = (Button) convertView
				.findViewById(R.id.topic_introduce);
		introduce.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						ShoppingIntroduceActivity.class);
				// majorLists is read at click time, so after setMajorLists the same group position
				// sends the new list's major id.
				intent.putExtra("tutorId", majorLists.get(groupPosition)
						.getId());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	public List<Major> getMajorLists() {
		return majorLists;
	}

	/**
	 * Replaces only the reference; notifyDataSetChanged is needed for the list to redraw.
	 */
	public void setMajorLists(List<Major> majorLists) {
		this.majorLists = majorLists;
	}

}
