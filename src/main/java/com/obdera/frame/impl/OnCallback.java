/*
 * Callback contract for an asynchronous operation: onPreExecute before it starts, then onSuccess
 * with the result or onErr with a message.
 */
package com.obdera.frame.impl;

/**
 * 异步操作回调: 开始前、成功、失败各通知一次.
 */
public interface OnCallback<T> {

	void onPreExecute();

	void onSuccess(T t);

	void onErr(String err);
}
