package com.obdera.frame.model;

/**
 * 模型取数据的方式: 网络请求或本地查询, 结果交给创建时给的监听器.
 */
public interface DataModel<T> {

	/** 开始取数据 */
	void start();

	/** 取消, 之后不再回调 */
	void cancel();
}
