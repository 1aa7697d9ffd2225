/*
 * List adapter whose rows come straight from a ListModel: the count and the items are read from
 * the loader on every call, and the adapter registers itself as the loader's observer so onChanged
 * and onError redraw the list. getView reuses a recycled row only when its tag is a ViewHolder,
 * then sets the position and data on the holder before the subclass binds it.
 */
package com.obdera.frame.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obdera.frame.extra.ViewHolder;
import com.obdera.frame.impl.EnumType;
import com.obdera.frame.model.AsyncObserver;
import com.obdera.frame.model.ListModel;

import java.util.List;

/**
 * 基于 ListModel 的列表适配器: 行数据来自列表加载器, 加载器变化或出错时刷新列表.
 * 子类提供行的视图持有者及其绑定.
 *
 * @param <D>
 *            列表实体数据
 */
public abstract class BaseListLoaderAdapter<D> extends BaseAdapter implements
		AsyncObserver {
	protected Context mContext;
	/** 列表数据加载器 */
	protected ListModel<D> mListLoader;

	/**
	 * 构造时即注册自身, 直到unregisterObservers之前都能收到onChanged与onError.
	 */
	public BaseListLoaderAdapter(Context context, ListModel<D> listLoader) {
		mContext = context;
		mListLoader = listLoader;
		mListLoader.registerDataSetObserver(this);
	}

	/**
	 * 换成另一种请求(如本地查询换成网络请求), 之后start()按新类型加载.
	 */
	public void resetLoader(EnumType type) {
		mListLoader.reset(type);
	}

	/**
	 * 移除全部观察者, 包括适配器自身.
	 */
	public void unregisterObservers() {
		mListLoader.unregisterObservers();
	}

	public void registerDataObserver(AsyncObserver observer) {
		mListLoader.registerDataSetObserver(observer);
	}

	public void start() {
		mListLoader.start();
	}

	public List<D> getData() {
		return mListLoader.getData();
	}

	/**
	 * 不经加载直接替换数据(如网络失败时用本地数据), 并刷新列表.
	 */
	public void setLoaderData(List<D> data) {
		mListLoader.setData(data);
		// Redraws here directly instead of waiting for an onChanged callback.
		notifyDataSetChanged();
	}

	@Override
	public void onChanged() {
		notifyDataSetChanged();
	}

	@Override
	public void onError(Throwable ex) {
		// An error also redraws, so the rows show whatever data the loader still holds.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mListLoader.getCount();
	}

	/**
	 * 取不到该位置的数据时返回null而不抛出, 绑定时须接受null.
	 */
	@Override
	public Object getItem(int position) {
		Object obj = null;
		try {
			// Any exception from the loader is printed and swallowed, so a bad position yields
			// null.
			obj = mListLoader.getItem(position);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when rows are inserted or removed.
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// 只复用挂着ViewHolder的视图, 其余一律新建
		if (convertView != null && convertView.getTag() instanceof ViewHolder) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = onCreateViewHolder();
		}
		// Unchecked cast; a null from getItem reaches the binding as null data.
		D data = (D) getItem(position);
		holder.setPosition(position, -1);
		holder.setDataAtPosition(data, null);
		onBindViewHolder(holder, data);
		// The next getView reuses this row only if the returned view carries the holder as its
		// tag.
		return holder.getView();
	}

	/**
	 * Called only when there is no reusable row.
	 */
	protected abstract ViewHolder onCreateViewHolder();

	protected abstract void onBindViewHolder(ViewHolder holder, D data);
}
