/*
 * Callback for a buy button inside an expandable subject list, passing the adapter, the clicked
 * view, that subject's course list and the child's position within that list.
 */
package com.obdera.med.phone.shopping.adapter;

import android.view.View;
import android.widget.BaseExpandableListAdapter;

import com.obdera.med.phone.shopping.bean.CourseCell;

import java.util.List;

/**
 * 科目和单科的购买按钮监听
 */

public interface SubjectAndCourseBtnBuyClickListener {
	public void onClick(BaseExpandableListAdapter adapter, View v, List<CourseCell> list, int position);
}
