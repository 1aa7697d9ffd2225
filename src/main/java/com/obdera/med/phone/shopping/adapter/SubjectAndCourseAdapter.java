/*
 * Feeds an expandable list in which each group is a SubjectCell and its children are that
 * subject's CourseCell entries. Group rows show the subject name and an about link that only shows
 * a toast. Child rows show the course title as HTML, the raw float price and a buy button styled
 * by pay state. Buy clicks go to the listener from setListener, with this adapter, the subject's
 * course list and the child position, and are dropped when no listener is set.
 */
package com.obdera.med.phone.shopping.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.obdera.med.phone.R;
import com.obdera.med.phone.shopping.bean.CourseCell;
import com.obdera.med.phone.shopping.bean.SubjectCell;

import java.util.List;

/**
 * 科目和单科的列表
 */

public class SubjectAndCourseAdapter extends BaseExpandableListAdapter {

	private Context context;
	private List<SubjectCell> subjects;
	private SubjectAndCourseBtnBuyClickListener mBtnBuyClickListener;

	public SubjectAndCourseAdapter(Context ctx, List<SubjectCell> subjects) {
		this.context = ctx;
		this.subjects = subjects;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A null list, a null group entry or a null course list each count as zero children.
		if (subjects != null) {
			SubjectCell subjectCell = subjects.get(groupPosition);
			if (subjectCell != null) {
				List<CourseCell> courses = subjectCell.courses;
				if (courses != null) {
					return courses.size();
				}
			}
		}
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public int getGroupCount() {
		return subjects != null ? subjects.size() : 0;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// Unlike getChildrenCount, this expects subjects and the entry at groupPosition to be
		// non-null.
		SubjectCell subjectCell = subjects.get(groupPosition);
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.item_subject_and_course_group, null);
		}
		TextView title = (TextView) convertView.findViewById(R.id.title);
		TextView about = (TextView) convertView.findViewById(R.id.about);
		title.setText(subjectCell.subjectName);
		about.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(context, "Go to About Page", Toast.LENGTH_SHORT)
						.show();
			}
		});
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		final List<CourseCell> list = subjects.get(groupPosition).courses;
		CourseCell cell = list.get(childPosition);
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.item_subject_and_course_child, null);
		}
		TextView tvTitle = (TextView) convertView.findViewById(R.id.class_name);
		TextView tvPrice = (TextView) convertView.findViewById(R.id.price);
		TextView btnBuy = (TextView) convertView.findViewById(R.id.bug_it);
		tvTitle.setText(Html.fromHtml(cell.getTitle().trim()));
		float fprice = cell.getPrice();
		// Float.toString is used as is, so 12.0 shows "12.0" with no unit.
		String sprice = fprice + "";
		tvPrice.setText(sprice);
		String payState = cell.getPayState();
		// "Y" shows 已购买 and disables the button. "N" uses selector_xuanke_add, and anything else,
		// including null, uses selector_xuanke_shopping.
		if ("Y".equals(payState)) {
			btnBuy.setText("已购买");
			btnBuy.setBackgroundColor(0xffffffff);
			btnBuy.setClickable(false);
		} else if ("N".equals(payState)) {
			btnBuy.setText("");
			btnBuy.setBackgroundResource(R.drawable.selector_xuanke_add);
			btnBuy.setClickable(true);
		} else {
			btnBuy.setText("");
			btnBuy.setBackgroundResource(R.drawable.selector_xuanke_shopping);
			btnBuy.setClickable(true);
		}
		// The listener captures this subject's course list, so childPosition indexes within that
		// subject, not across all groups.
		btnBuy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mBtnBuyClickListener != null) {
					mBtnBuyClickListener.onClick(SubjectAndCourseAdapter.this,
							v, list, childPosition);
				}
			}
		});
		// Reapplied because setOnClickListener makes the button clickable, which would otherwise
		// re-enable purchased courses.
		btnBuy.setClickable(!"Y".equals(payState));
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows are not selectable, so taps act only through the buy button.
		return false;
	}

	public void setListener(SubjectAndCourseBtnBuyClickListener listener) {
		this.mBtnBuyClickListener = listener;
	}

}
