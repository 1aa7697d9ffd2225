/*
 * Holds a local query's value; data is package-private so ApiQuery reads it directly.
 */
package com.obdera.frame.model;

/**
 * 本地查询的结果.
 */
public class RawResult<T> {
	final T data;

	private RawResult(T data) {
		this.data = data;
	}

	public static <T> RawResult<T> success(T data) {
		return new RawResult<T>(data);
	}
}
