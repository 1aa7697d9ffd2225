/*
 * Pager adapter that shows each BasePager's root view as one page and takes its title from the
 * subject at the same index. pages and subjects are read in parallel, so they must have the same
 * order, and subjects at least as many entries as pages.
 */
package com.obdera.med.phone.faq.indicator;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 每个科目一页, 页面是BasePager的根view, 标题是科目名称.
 */
public class ViewPagerAdapter extends PagerAdapter {
	private final List<BasePager> pages;
	private final List<PublicObject> subjects;

	public ViewPagerAdapter(List<BasePager> pages, List<PublicObject> subjects) {
		this.pages = pages;
		this.subjects = subjects;
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page key returned by instantiateItem is the view itself, so identity comparison is
		// enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The pager's root view is added as is; destroyItem removes it again, so it has no parent
		// when the page is rebuilt.
		View view = pages.get(position).getRootView();
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Indexed like pages; a shorter subjects list would throw here.
		return subjects.get(position).getSubjectName();
	}
}
