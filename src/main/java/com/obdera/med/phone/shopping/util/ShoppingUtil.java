/*
 * Provides a helper that turns response text into a UTF-8 byte stream for parsing, so callers must
 * check for null before reading it.
 */
package com.obdera.med.phone.shopping.util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * 选课用的工具方法
 */
public class ShoppingUtil {

	/** 字符串转为UTF-8的流, 供XmlPullParser读取; null时返回null */
	public static InputStream stringToInStream(String str) {
		if (str == null) {
			return null;
		}
		try {
			return new ByteArrayInputStream(str.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this branch is not reached
			// in practice.
			return null;
		}
	}
}
