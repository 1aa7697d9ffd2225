/*
 * An immutable pair of a string and an object handed to parsers. It is built through the nested
 * Builder, whose builderArg copies the Builder's current fields.
 */
package com.obdera.frame.model;

/**
 * 传给接口和解析器的参数: 一个字符串和一个对象, 由Builder生成.
 */
public class Arg {
	private final String arg1;
	private final Object object;

	private Arg(Builder builder) {
		this.arg1 = builder.arg1;
		this.object = builder.object;
	}

	public String arg1() {
		return arg1;
	}

	public Object object() {
		return object;
	}

	/**
	 * A Builder can be reused: later setter calls don't change Args already built.
	 */
	public static class Builder {
		private String arg1;
		private Object object;

		public Builder arg1(String arg1) {
			this.arg1 = arg1;
			return this;
		}

		public Builder object(Object object) {
			this.object = object;
			return this;
		}

		public Arg builderArg() {
			return new Arg(this);
		}
	}
}
