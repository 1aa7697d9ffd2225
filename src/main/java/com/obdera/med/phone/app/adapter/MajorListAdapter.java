/*
 * Shows majors as groups and each major's topics as their children in an expandable list built on
 * ExpandableListLoaderAdapter. Group and child counts are read from the loader's data list, which
 * is filled either by a loader request or directly through setLoaderData. Two holder classes
 * inflate the group and child layouts, and the bind methods fill them, swapping the group arrow
 * icon by expanded state.
 */
package com.obdera.med.phone.app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.frame.extra.ViewHolder;
import com.obdera.frame.impl.EnumType;
import com.obdera.med.phone.R;
import com.obdera.med.phone.app.entity.Major;
import com.obdera.med.phone.app.entity.Topic;

import java.util.List;

public class MajorListAdapter extends ExpandableListLoaderAdapter<Major> {

	public MajorListAdapter(Context context, EnumType type) {
		super(context, type);
	}

	public void setLoaderData(List<Major> majors) {
		mLoader.setData(majors);
	}

	/**
	 * Returns 0 when the data list is null or empty, or when that major's topic list is null or
	 * empty; a major with 3 topics gives 3.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		List<Major> data = (List<Major>) getData();
		if (data != null && !data.isEmpty()) {
			if (data.get(groupPosition).getTopics() != null
					&& !data.get(groupPosition).getTopics().isEmpty()) {
                return data.get(groupPosition).getTopics().size();
			} else {
				return 0;
			}
		} else {
			return 0;
		}
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		Topic item = null;
		// A null topic list or an out-of-range position throws inside the try and ends as null,
		// which onBindChildHolder then skips.
		try {
			List<Major> data = (List<Major>) getData();
			item = data == null ? null : data.get(groupPosition).getTopics()
					.get(childPosition);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return item;
	}

	@Override
	protected ViewHolder onCreateGroupHolder() {
		return new MajorGroupItemHolder();
	}

	@Override
	protected ViewHolder onCreateChildHolder() {
		return new MajorChildItemHolder();
	}

	@Override
	protected void onBindGroupHolder(ViewHolder holder, Major majorData) {
		MajorGroupItemHolder mjiHolder = (MajorGroupItemHolder) holder;
		if (majorData == null) {
			return;
		}

		mjiHolder.name.setText(majorData.getName());
		// expanded() reflects the state the base getGroupView set just before this call.
		if (holder.expanded()) {
			mjiHolder.icon.setImageResource(R.drawable.course_icon_moveq);
		} else {
			mjiHolder.icon.setImageResource(R.drawable.course_icon_downq);
		}
	}

	@Override
	protected void onBindChildHolder(ViewHolder holder, Major majorData,
			Object childData) {
		MajorChildItemHolder mjiHolder = (MajorChildItemHolder) holder;
		if (childData == null) {
			return;
		}

		mjiHolder.name.setText(((Topic) childData).getTname());
	}

	/**
	 * An inner class, so it can inflate its layout with the outer adapter's mContext.
	 */
	public class MajorGroupItemHolder extends ViewHolder<Major, Topic> {
		TextView name;
		ImageView icon;

		public MajorGroupItemHolder() {
			super(View.inflate(mContext, R.layout.major_group_item, null));
			name = (TextView) mRootView.findViewById(R.id.major_name);
			icon = (ImageView) mRootView.findViewById(R.id.group_icon);
		}
	}

	public class MajorChildItemHolder extends ViewHolder<Major, Topic> {
		TextView name;

		public MajorChildItemHolder() {
			super(View.inflate(mContext, R.layout.major_child_item, null));
			name = (TextView) mRootView.findViewById(R.id.topic_name);
		}
	}

}
