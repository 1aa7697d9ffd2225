/*
 * Shows saved drafts as grid cells holding the question text, the course and category names, the
 * creation time and an optional checkbox. Checkbox state comes from a separate int[][] indexed by
 * position, which addCount swaps in. When that array is null, the checkboxes are left as the
 * layout defines them. Views are recycled through a ViewHolder.
 */
package com.obdera.med.phone.faq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obdera.frame.utils.DateUtil;
import com.obdera.med.phone.R;
import com.obdera.med.phone.faq.entity.Question;
import com.obdera.med.phone.faq.service.CategoryService;
import com.obdera.med.phone.faq.service.CourseService;
import com.obdera.med.phone.faq.util.TimesUtil;

import java.util.List;

/**
 * 草稿箱适配器
 */

public class DraftListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Question> qs;
	/**
	 * Row position indexes the first dimension and column 0 holds the mark: 0 means unchecked and
	 * any other value means checked. The array therefore needs at least one row per question.
	 */
	private int[][] check;
	private int size;

	public DraftListAdapter(Context context, List<Question> qs,
			int[][] check) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.qs = qs;
		this.size = qs.size();
		this.check = check;
	}
 
	@Override
	public int getCount() {
		return qs.size();
	}
 

	public void addCount(int[][] check) {
		this.check = check;
	}

	@Override
	public Object getItem(int position) {
		return qs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public static class ViewHolder {
		public TextView title;
		public TextView time;
		public TextView teacher;
		public CheckBox checkBox;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.faq_draft_grid_item, null);

			holder.title = (TextView) convertView
					.findViewById(R.id.faq_grid_title);
			holder.time = (TextView) convertView.findViewById(R.id.faq_grid_time);
			holder.teacher = (TextView) convertView
					.findViewById(R.id.faq_grid_teacher);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.faq_draft_check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (check != null) {
			holder.checkBox.setVisibility(View.VISIBLE);
			// With a one-row array {{1}}, position 0 shows checked; with {{0}} it shows unchecked.
			if (check[position][0] == 0) {
				holder.checkBox.setChecked(false);
			} else {
				holder.checkBox.setChecked(true);
			}
		}

		Question q = qs.get(position);
		if (q != null) {
			holder.title.setText(q.getContent());
			// The view named time holds the path "course > category", for example "Anatomy >
			// Bones".
			holder.time.setText(CourseService.getCourseName(q.getCourseID()) + " > " +
			CategoryService.getCategoryName(q.getCategoryID()));
			// The view named teacher shows the formatted creation time, and only when the question
			// has one.
			if (q.getTime() != null)
				holder.teacher.setText(DateUtil.getCreateAt(TimesUtil
						.getDate(q.getTime())));
		}
		return convertView;
	}

}
