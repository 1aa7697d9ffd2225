package com.obdera.frame.impl;

/**
 * 持有请求或资源的对象, 用完后释放.
 */
public interface IRelease {

	void release();
}
