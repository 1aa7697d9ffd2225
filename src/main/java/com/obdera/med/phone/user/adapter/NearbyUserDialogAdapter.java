/*
 * Adapts a list of subjects to dialog rows that each show a subject name. The list is kept by
 * reference and must not be null, since getCount reads its size. Changes the caller makes to it
 * appear after notifyDataSetChanged.
 */
package com.obdera.med.phone.user.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdera.med.phone.R;
import com.obdera.med.phone.course.entity.Subject;

import java.util.List;

/**
 * 附近同学弹出框里的列表: 该同学所学的科目.
 */
public class NearbyUserDialogAdapter extends BaseAdapter {
	private Context context;
	private List<Subject> subjects;

	public NearbyUserDialogAdapter(Context context, List<Subject> subjects) {
		this.context = context;
		this.subjects = subjects;
	}

	@Override
	public int getCount() {
		return subjects.size();
	}

	@Override
	public Object getItem(int position) {
		return subjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids do not follow a subject when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Each row is inflated once and reused, and only the name text is set again on each
			// bind.
			convertView = View.inflate(context, R.layout.nearby_user_dialog_item, null);
		}
		((TextView) convertView.findViewById(R.id.subject_name)).setText(subjects.get(position).getName());
		return convertView;
	}
}
