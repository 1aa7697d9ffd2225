/*
 * Holds one row's root view together with its group and child data, positions and expanded state.
 * The root view is tagged with the holder so an adapter can get the holder back from a recycled
 * view.
 */
package com.obdera.frame.extra;

import android.view.View;

/**
 * 视图持有者基类: 包装一行(或一块)视图及其数据、位置、展开状态.
 * 根视图以setTag(this)挂上本对象, 复用convertView或遍历子视图时可由getTag()取回.
 *
 * @param <A> 分组(或单行)数据
 * @param <B> 子项数据
 */
public class ViewHolder<A, B> {
	/** 根视图, 可在构造时传null, 由子类随后赋值 */
	protected View mRootView;
	/** 当前绑定的分组数据 */
	protected A mGroupData;
	/** 当前绑定的子项数据 */
	protected B mChildData;
	/**
	 * -1 means no position has been set yet.
	 */
	private int mGroupPosition = -1;
	private int mChildPosition = -1;
	private boolean mExpanded;

	public ViewHolder(View rootView) {
		mRootView = rootView;
		if (mRootView != null) {
			mRootView.setTag(this);
		}
	}

	/**
	 * 返回根视图; 子类后来赋给mRootView的视图在这里挂上本对象.
	 */
	public View getView() {
		// Only an untagged root is tagged here, so a tag set elsewhere is not overwritten.
		if (mRootView != null && mRootView.getTag() == null) {
			mRootView.setTag(this);
		}
		return mRootView;
	}

	public void setDataAtPosition(A groupData, B childData) {
		mGroupData = groupData;
		mChildData = childData;
	}

	public void setPosition(int groupPosition, int childPosition) {
		mGroupPosition = groupPosition;
		mChildPosition = childPosition;
	}

	public int getGroupPosition() {
		return mGroupPosition;
	}

	public int getChildPosition() {
		return mChildPosition;
	}

	public void setExpanded(boolean expanded) {
		mExpanded = expanded;
	}

	/**
	 * 分组是否展开(由适配器在绑定前设置).
	 */
	public boolean expanded() {
		return mExpanded;
	}
}
