/*
 * Feeds a ListView one row per Center, inflating exam_center_item and setting its name text;
 * getItem hands back the Center itself.
 */
package com.obdera.med.phone.exam.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdera.med.phone.R;
import com.obdera.med.phone.exam.entity.Center;

import java.util.ArrayList;

/**
 * 题库列表: 每行一个题库名称.
 */
public class CenterAdapter extends BaseAdapter {
	private Activity context;
	private ArrayList<Center> centers;

	public CenterAdapter(Activity context, ArrayList<Center> centers) {
		this.context = context;
		// A null list becomes an empty one, so getCount returns 0 instead of throwing. A non-null
		// list is kept by reference, so later changes to it show after notifyDataSetChanged.
		this.centers = centers == null ? new ArrayList<Center>() : centers;
	}

	@Override
	public int getCount() {
		return centers.size();
	}

	@Override
	public Center getItem(int position) {
		return centers.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are only positions, so they change if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflate only when the ListView offers no recycled row; a reused row has its text
		// overwritten below.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.exam_center_item, null);
		}
		((TextView) convertView.findViewById(R.id.centerNameTextView)).setText(getItem(position).getCenterName());
		return convertView;
	}
}
