/*
 * Loads one piece of data per start. The subclass builds a fresh DataModel, which reports back
 * through this object's onResponse or onErrorResponse. The result is stored in mData and passed on
 * to the registered AsyncObservers. Only one load is tracked at a time, and start cancels the
 * tracked one before beginning another.
 */
package com.obdera.frame.model;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.frame.impl.EnumType;

import java.util.ArrayList;
import java.util.List;

/**
 * 按数据类型异步加载一份数据: start时生成数据模型去取, 结果到达后通知观察者.
 */
public abstract class GenericModel<D> implements Response.Listener<D>, Response.ErrorListener {
	protected EnumType mType;
	protected Arg mArg;
	protected D mData;
	private DataModel<D> mDataModel;
	private final List<AsyncObserver> mObservers = new ArrayList<AsyncObserver>();

	public GenericModel(EnumType type) {
		mType = type;
	}

	/** 每次start时调用, 所以start前设置的参数都会用上; 返回null表示无法加载 */
	protected abstract DataModel<D> newDataModel();

	public void setArg(Arg arg) {
		mArg = arg;
	}

	public D getData() {
		return mData;
	}

	public void registerDataSetObserver(AsyncObserver observer) {
		// Null observers and ones already registered are ignored, so each is notified at most once
		// per event.
		if (observer != null && !mObservers.contains(observer)) {
			mObservers.add(observer);
		}
	}

	public void unregisterObservers() {
		mObservers.clear();
	}

	/** 取消未完成的加载, 重新加载 */
	public void start() {
		// The previous model is told to stop before a new one replaces it.
		cancel();
		DataModel<D> model = newDataModel();
		// A null model is reported to observers' onError as an IllegalStateException naming the
		// type.
		if (model == null) {
			notifyError(new IllegalStateException("无法加载数据: " + mType));
			return;
		}
		mDataModel = model;
		model.start();
	}

	/** 取消未完成的加载, 它的结果不再通知 */
	protected void cancel() {
		if (mDataModel != null) {
			mDataModel.cancel();
			mDataModel = null;
		}
	}

	@Override
	public void onResponse(D response) {
		// Forgets the finished model so a later cancel doesn't act on a completed load.
		mDataModel = null;
		mData = response;
		// Iterating over a copy lets observers register or unregister during their callbacks
		// without breaking the loop.
		List<AsyncObserver> observers = new ArrayList<AsyncObserver>(mObservers);
		for (AsyncObserver observer : observers) {
			// 回调中注销的观察者不再通知
			if (mObservers.contains(observer)) {
				observer.onChanged();
			}
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		mDataModel = null;
		notifyError(error);
	}

	private void notifyError(Throwable ex) {
		List<AsyncObserver> observers = new ArrayList<AsyncObserver>(mObservers);
		for (AsyncObserver observer : observers) {
			if (mObservers.contains(observer)) {
				observer.onError(ex);
			}
		}
	}
}
