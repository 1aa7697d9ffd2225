package com.obdera.frame.model;

/**
 * 本地查询类型的数据模型.
 */
public interface Query<T> extends DataModel<T> {
}
