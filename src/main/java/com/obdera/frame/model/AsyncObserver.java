package com.obdera.frame.model;

/**
 * 模型的观察者: 数据到达时onChanged, 失败时onError, 都在主线程.
 */
public interface AsyncObserver {

	void onChanged();

	void onError(Throwable ex);
}
