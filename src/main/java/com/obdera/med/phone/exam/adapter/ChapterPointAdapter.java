/*
 * Drives an ExpandableListView in which each chapter is a group and its knowledge points are
 * checkbox children. Checked point ids live in the adapter's own set rather than in the views, so
 * the state survives row recycling. getChildView rebinds each checkbox from that set and keeps the
 * set updated through its listener, and getSelectedPoints reads the set out.
 */
package com.obdera.med.phone.exam.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.obdera.med.phone.R;
import com.obdera.med.phone.exam.entity.ChapterEntity;
import com.obdera.med.phone.exam.entity.KnowledgePointEntity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 自助练习的章节 (组) 与知识点 (可勾选的子项).
 */
public class ChapterPointAdapter extends BaseExpandableListAdapter {
	private Context context;
	private List<ChapterEntity> chapters;
	/**
	 * Point ids in the order first checked. The LinkedHashSet drops duplicates, so a point id
	 * listed under two chapters is stored once, and unchecking either row removes it.
	 */
	private final Set<String> selected = new LinkedHashSet<String>();

	public ChapterPointAdapter(Context context, List<ChapterEntity> chapters) {
		this.context = context;
		this.chapters = chapters;
	}

	/** 勾选的知识点 id, 按勾选顺序 */
	public List<String> getSelectedPoints() {
		// Returns a copy, so callers can't change the selection through it.
		return new ArrayList<String>(selected);
	}

	/**
	 * A chapter whose point list is null is treated as having no children, so getChildrenCount
	 * gives 0 instead of throwing.
	 */
	private List<KnowledgePointEntity> points(int group) {
		List<KnowledgePointEntity> points = chapters.get(group).getPoints();
		return points == null ? new ArrayList<KnowledgePointEntity>() : points;
	}

	@Override
	public int getGroupCount() {
		return chapters.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return points(groupPosition).size();
	}

	@Override
	public ChapterEntity getGroup(int groupPosition) {
		return chapters.get(groupPosition);
	}

	@Override
	public KnowledgePointEntity getChild(int groupPosition, int childPosition) {
		return points(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are only unique within a group; child 0 of every chapter is 0, and
		// hasStableIds reports false.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.exam_chapter_item, null);
		}
		((TextView) convertView.findViewById(R.id.tv_chapter_name)).setText(getGroup(groupPosition).getChapterName());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.exam_point_check_item, null);
		}
		final KnowledgePointEntity point = getChild(groupPosition, childPosition);
		CheckBox box = (CheckBox) convertView.findViewById(R.id.cb_point);
		// Drop the listener left from the row's previous point before calling setChecked.
		// Otherwise restoring this row's state would fire it and add or remove the old point's id.
		box.setOnCheckedChangeListener(null);
		box.setText(point.getPointName());
		// The checked state comes from the set, not from whatever the recycled view showed.
		box.setChecked(selected.contains(point.getPointId()));
		box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					selected.add(point.getPointId());
				} else {
					selected.remove(point.getPointId());
				}
			}
		});
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
