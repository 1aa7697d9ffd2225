/*
 * Builds a Wareroom for the given context and key, returning a new instance on each call.
 */
package com.obdera.med.phone.shopping.cart;

import android.content.Context;

/**
 * 该类用来创建Wareroom“仓库”类
 * 
 */
public class WareroomFactory {
	public static Wareroom create(Context context, String createKey) {
		return new Wareroom(context, createKey);
	}
}
