/*
 * Callback for a buy button in a single course list, passing the clicked view, the adapter's list
 * and the row position.
 */
package com.obdera.med.phone.shopping.adapter;

import android.view.View;

import com.obdera.med.phone.shopping.bean.CourseCell;

import java.util.List;

/**
 * 单列的购买按钮监听
 */

public interface BtnBuyClickListener {
	public void onClick(View v, List<CourseCell> list, int position);
}
