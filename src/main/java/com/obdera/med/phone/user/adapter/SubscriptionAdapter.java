/*
 * Shows a list of topics, each with a name and a checkbox, and tracks checked state by row
 * position in a static map seeded from each Topic's isCheck value. Because checkMap is static, all
 * instances share it and each new adapter resets it, so outside code reading it sees the state of
 * the most recently built adapter. Clicking a checkbox flips the map entry and reports the
 * position and new state to an optional OnCheckBoxClickListener; the Topic objects themselves are
 * not updated.
 */
package com.obdera.med.phone.user.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obdera.med.phone.R;
import com.obdera.med.phone.app.entity.Topic;

import java.util.HashMap;
import java.util.List;

public class SubscriptionAdapter extends BaseAdapter
{

	private Context context;
	private List<Topic> topics;
	public static HashMap<Integer, Boolean> checkMap;
	private OnCheckBoxClickListener listener;

	@SuppressLint("UseSparseArrays")
	public SubscriptionAdapter(Context context, List<Topic> topics, String uid)
	{
		this.context = context;
		this.topics = topics;
		checkMap = new HashMap<Integer, Boolean>();
		initCheckMap();
	}

	private void initCheckMap()
	{
		// Keys run from 0 to size - 1, one entry per topic, matching the positions getView looks
		// up.
		for (int i = 0; i < topics.size(); i++)
		{
			Topic topic = topics.get(i);
			boolean check = topic.isCheck();
			checkMap.put(i, check);
		}

	}

	public void setOnCheckClickListener(OnCheckBoxClickListener listener)
	{
		this.listener = listener;
	}

	@Override
	public int getCount()
	{
		return topics.size();
	}

	@Override
	public Object getItem(int position)
	{
		return topics.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (null == convertView)
		{
			convertView = View.inflate(context, R.layout.news_subjects, null);
		}
		Item item = (Item) convertView.getTag();
		if (null == item)
		{
			item = new Item();
			item.textView = (TextView) convertView.findViewById(R.id.subject_name);
			item.checkBox = (CheckBox) convertView.findViewById(R.id.sub_chechkbox);
			item.line0 = convertView.findViewById(R.id.driver_line0);
			item.line1 = convertView.findViewById(R.id.driver_line1);
			convertView.setTag(item);
		}
		// Only the last row shows line1 and hides line0; every other row does the reverse, so the
		// two dividers never show together.
		if (position == topics.size() - 1)
		{
			item.line1.setVisibility(View.VISIBLE);
			item.line0.setVisibility(View.GONE);
		}
		else
		{
			item.line1.setVisibility(View.GONE);
			item.line0.setVisibility(View.VISIBLE);
		}
		item.textView.setText((topics.get(position)).getCourseName());
		// The checkbox is driven from checkMap rather than the Topic, so a recycled view shows the
		// state of its new position.
		item.checkBox.setChecked(checkMap.get(position));

		// A new listener is set on each bind and captures this position, replacing the one from
		// the row the view showed before.
		item.checkBox.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (checkMap.get(position))
				{
					checkMap.put(position, false);
				}
				else
				{
					checkMap.put(position, true);
				}
				// The listener is optional and receives the state after the flip; for example, a
				// row that was checked reports false.
				if (null != listener)
					listener.onClick(position, checkMap.get(position));
			}
		});

		return convertView;
	}

	public interface OnCheckBoxClickListener
	{
		void onClick(int position, boolean isCheck);
	}

	class Item
	{
		public TextView textView;
		public CheckBox checkBox;
		public View line0;
		public View line1;
	}
}
