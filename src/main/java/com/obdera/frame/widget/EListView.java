/*
 * ExpandableListView with pull-to-refresh and load-more, driven by the same PullHelper as
 * XListView. The list forwards its settings, its adapter setup and every touch event to the
 * helper. The helper owns the header, the footer and the stored refresh times.
 */
package com.obdera.frame.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * 下拉刷新、上拉加载更多的ExpandableListView, 刷新头与底部同XListView.
 */
public class EListView extends ExpandableListView {

	/**
	 * Created in each constructor; the helper adds the refresh header to this list right away.
	 */
	private final XListView.PullHelper mPuller;

	public EListView(Context context) {
		super(context);
		mPuller = new XListView.PullHelper(this);
	}

	public EListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPuller = new XListView.PullHelper(this);
	}

	public void setPullRefreshEnable(boolean enable) {
		mPuller.setPullRefreshEnable(enable);
	}

	public void setPullLoadEnable(boolean enable) {
		mPuller.setPullLoadEnable(enable);
	}

	/**
	 * @param key 刷新键, 按它记录上次刷新时间
	 */
	public void setXListViewListener(IXListViewListener listener, int key) {
		// The int key is stored as its decimal string, so it shares a saved time with an XListView
		// that uses the same key.
		mPuller.setListener(listener, String.valueOf(key));
	}

	/**
	 * 显示"正在刷新"的刷新头, 不回调onRefresh.
	 */
	public void showProgressTitle() {
		mPuller.showRefreshing();
	}

	/**
	 * 收起刷新头, 记下本次刷新时间.
	 */
	public void hiddenProgressTitle() {
		mPuller.stopRefresh();
	}

	public void stopRefresh() {
		mPuller.stopRefresh();
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		// Adds the footer once, before the adapter is set, just as XListView does.
		mPuller.addFooter();
		super.setAdapter(adapter);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The helper only watches the drag; the event still goes to the superclass so scrolling
		// and clicks keep working.
		mPuller.onTouchEvent(ev);
		return super.onTouchEvent(ev);
	}

	/**
	 * 刷新回调.
	 */
	public interface IXListViewListener extends XListView.RefreshListener {
	}
}
