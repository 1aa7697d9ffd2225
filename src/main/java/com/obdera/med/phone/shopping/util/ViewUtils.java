/*
 * Expands or collapses every group of an ExpandableListView; nothing happens when the view or the
 * adapter is null. The one-argument forms use the adapter set on the view, while the two-argument
 * expand counts groups from the adapter it is given.
 */
package com.obdera.med.phone.shopping.util;

import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * 通用view相关方法
 * 
 */
public class ViewUtils {
	/**
	 * 展开全部的组列表
	 * 
	 * @param exlv
	 */
	public static void expandAllGroups(ExpandableListView exlv) {
		if (exlv != null) {
			ExpandableListAdapter adapter = exlv.getExpandableListAdapter();
			if (adapter != null) {
				// The group count is read again on each pass, so groups are counted from the
				// adapter as it is at that moment.
				for (int i = 0; i < adapter.getGroupCount(); i++) {
					exlv.expandGroup(i);
				}
			}
		}
	}

	/**
	 * 折叠全部组列表
	 * 
	 * @param exlv
	 */
	public static void collapseAllGroups(ExpandableListView exlv) {
		if (exlv != null) {
			ExpandableListAdapter adapter = exlv.getExpandableListAdapter();
			if (adapter != null) {
				for (int i = 0; i < adapter.getGroupCount(); i++) {
					exlv.collapseGroup(i);
				}
			}
		}
	}

	/**
	 * The fragment calls this right after setAdapter with the same adapter, so the groups counted
	 * match the ones shown.
	 */
	public static void expandAllGroups(ExpandableListView exlv, ExpandableListAdapter adapter) {
		if (exlv != null && adapter != null) {
			for (int i = 0; i < adapter.getGroupCount(); i++) {
				exlv.expandGroup(i);
			}
		}
	}
}
