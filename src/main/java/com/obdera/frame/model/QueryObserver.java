/*
 * An AsyncObserver whose callbacks do nothing; subclasses override only what they need.
 */
package com.obdera.frame.model;

/**
 * 本地查询的观察者: 只关心数据到达, 出错时什么也不做.
 */
public class QueryObserver implements AsyncObserver {

	@Override
	public void onChanged() {
	}

	@Override
	public void onError(Throwable ex) {
	}
}
