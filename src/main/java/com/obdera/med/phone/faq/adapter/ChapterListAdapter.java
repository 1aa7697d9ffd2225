/*
 * Feeds a list view with one row per ChapterInfo, each row showing only the chapter name. getCount
 * and getItem read straight from the list given to the constructor, so changes the caller makes to
 * that list appear on the next refresh. Rows are recycled through a ViewHolder kept in the view
 * tag.
 */
package com.obdera.med.phone.faq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdera.med.phone.R;
import com.obdera.med.phone.faq.entity.ChapterInfo;

import java.util.List;

/**
 * 选择课程章节适配器
 */

public class ChapterListAdapter extends BaseAdapter {
	private List<ChapterInfo> chapterInfolist ; // 课程章节列表
	private LayoutInflater inflater;

	public ChapterListAdapter(Context context,	List<ChapterInfo> chapterInfolist) {
		this.chapterInfolist = chapterInfolist;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return chapterInfolist.size();
	}

	@Override
	public Object getItem(int position) {
		return chapterInfolist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
 

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// The item is read before the view is prepared, so a position outside the list throws
		// here.
		ChapterInfo course = chapterInfolist.get(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.select_chapter_item, null);
			holder = new ViewHolder();
			holder.chapter_name = (TextView) convertView.findViewById(R.id.chapter_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.chapter_name.setText(course.getChapterName());
		return convertView;
	}

	/**
	 * Caches the name TextView so a recycled row skips findViewById.
	 */
	static class ViewHolder {
		TextView chapter_name;
	}

}
