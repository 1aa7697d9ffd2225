/*
 * Pull-to-refresh container around a GridView. The inner grid is built from the same layout
 * attributes, so columns and spacing set in XML apply to it. Pulling down is allowed when the
 * first row sits fully at the top, pulling up when the last item's bottom is inside the grid; an
 * empty or missing adapter allows both.
 */
package com.obdera.med.phone.faq.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * 可下拉刷新/上拉加载的GridView; 布局里给它的GridView属性(列数、间距)交给里面的GridView.
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		GridView gridView = new InternalGridView(context, attrs);
		// The inner grid reads android:id from the same attrs, so its id is cleared to keep the
		// XML id on the container alone.
		gridView.setId(View.NO_ID);
		return gridView;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	@Override
	protected boolean isReadyForPullDown() {
		GridView grid = getRefreshableView();
		ListAdapter adapter = grid.getAdapter();
		// With nothing to scroll, the grid counts as being at both edges.
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		View first = grid.getChildAt(0);
		// Needs the first item on screen and its top not above the top padding; a partly scrolled
		// first row does not count.
		return grid.getFirstVisiblePosition() == 0 && first != null && first.getTop() >= grid.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullUp() {
		GridView grid = getRefreshableView();
		ListAdapter adapter = grid.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		int last = grid.getLastVisiblePosition();
		// Turns the adapter position into a child index, e.g. positions 20 to 29 visible with last
		// 29 gives child 9.
		View lastChild = grid.getChildAt(last - grid.getFirstVisiblePosition());
		// Needs the last item visible and its bottom inside the bottom padding, e.g. 30 items,
		// last visible 29, child bottom 580 within a 600px grid with 20px padding.
		return last >= adapter.getCount() - 1 && lastChild != null
				&& lastChild.getBottom() <= grid.getHeight() - grid.getPaddingBottom();
	}

	/** 里面的GridView, 空布局由容器设置 */
	class InternalGridView extends GridView implements EmptyViewMethodAccessor {

		InternalGridView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public void setEmptyViewInternal(View emptyView) {
			super.setEmptyView(emptyView);
		}
	}
}
