/*
 * Grid adapter for the subject picker: each cell is a centred single-line TextView holding one
 * title, and the cell at index current gets white text on a blue background while all others get
 * dark text on white. The list is held as given, so its size and order are what the grid shows.
 */
package com.obdera.med.phone.faq.indicator;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 科目选择格子: 每格一个科目名, 当前科目高亮.
 */
public class TitleDialogAdapter extends BaseAdapter {
	private final List<String> titles;
	private final Context context;
	private int current;

	public TitleDialogAdapter(List<String> titles, Context context, int current) {
		this.titles = titles;
		this.context = context;
		this.current = current;
	}

	/**
	 * Only stores the index; cells change colour the next time getView runs, for example after
	 * notifyDataSetChanged.
	 */
	public void setCurrentPosition(int current) {
		this.current = current;
	}

	@Override
	public int getCount() {
		return titles.size();
	}

	@Override
	public Object getItem(int position) {
		return titles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled cells are cast straight to TextView, which holds because this adapter only ever
		// creates TextViews.
		TextView cell = convertView == null ? new TextView(context) : (TextView) convertView;
		// Converts 10dp to pixels, e.g. density 2.0 gives 20px top and bottom padding.
		int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
		cell.setPadding(0, pad, 0, pad);
		cell.setGravity(Gravity.CENTER);
		cell.setSingleLine(true);
		cell.setText(titles.get(position));
		// Both colours are set on every call, so a recycled cell never keeps the highlight of the
		// position it showed before.
		cell.setTextColor(position == current ? Color.WHITE : Color.parseColor("#333333"));
		cell.setBackgroundColor(position == current ? Color.parseColor("#2a8bd6") : Color.WHITE);
		return cell;
	}
}
