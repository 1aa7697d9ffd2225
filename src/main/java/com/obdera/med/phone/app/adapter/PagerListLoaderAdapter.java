/*
 * Adapts a list loader to a ViewPager: the page count is the loader's item count. The adapter
 * observes the loader, so each change or error calls notifyDataSetChanged. Subclasses create the
 * pages; because isViewFromObject compares by identity, the object they return for a page must be
 * that page's view itself.
 */
package com.obdera.med.phone.app.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;

import com.obdera.frame.model.AsyncObserver;
import com.obdera.med.phone.app.model.ListModelImpl;
import com.obdera.med.phone.app.model.RequestTypeImpl;

/**
 * 基于 ViewPager 及 ListLoaderModel 的 PagerAdapter
 * 
 * @param <D>
 *            列表实体数据
 */
public abstract class PagerListLoaderAdapter<D> extends PagerAdapter implements
		AsyncObserver {
	/** 列表数据加载器 */
	protected ListModelImpl<D> mListLoader;

	public PagerListLoaderAdapter(RequestTypeImpl type) {
		mListLoader = new ListModelImpl<D>(type);
		mListLoader.registerDataSetObserver(this);
	}

	public PagerListLoaderAdapter(ListModelImpl<D> loader) {
		mListLoader = loader;
		mListLoader.registerDataSetObserver(this);
	}

	@Override
	public void onChanged() {
		notifyDataSetChanged();
	}

	@Override
	public void onError(Throwable ex) {
		notifyDataSetChanged();
	}

	public int getListLoaderDataItemCount() {
		// A null loader gives 0 pages.
		return mListLoader == null ? 0 : mListLoader.getCount();
	}

	public void start() {
		mListLoader.start();
	}

	public void onDestory() {
		// The guard lets this be called even when no loader is held.
		if (mListLoader != null) {
			mListLoader.destory();
		}
	}

	public Object getData() {
		return mListLoader.getData();
	}

	public boolean isEmpty() {
		return mListLoader.isEmpty();
	}

	@Override
	public int getCount() {
		return getListLoaderDataItemCount();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

}
