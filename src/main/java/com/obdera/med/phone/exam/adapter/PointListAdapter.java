/*
 * Lists QuestionPoint rows, each showing the point's name and its question count followed by 题.
 * The list is kept by reference and its size is read directly, so it must not be null.
 */
package com.obdera.med.phone.exam.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdera.med.phone.R;
import com.obdera.med.phone.exam.entity.QuestionPoint;

import java.util.List;

/**
 * 知识点行: 名称和其中的题数.
 */
public class PointListAdapter extends BaseAdapter {
	private Context context;
	private List<QuestionPoint> points;

	public PointListAdapter(Context context, List<QuestionPoint> points) {
		this.context = context;
		this.points = points;
	}

	@Override
	public int getCount() {
		return points.size();
	}

	@Override
	public QuestionPoint getItem(int position) {
		return points.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflate only when no recycled row is given; both texts are rewritten on every bind.
			convertView = View.inflate(context, R.layout.exam_point_item, null);
		}
		// A point with questionCount 12 shows 12题.
		QuestionPoint point = getItem(position);
		((TextView) convertView.findViewById(R.id.tv_point_name)).setText(point.getPointName());
		((TextView) convertView.findViewById(R.id.tv_point_ques_count)).setText(point.getQuestionCount() + "题");
		return convertView;
	}
}
