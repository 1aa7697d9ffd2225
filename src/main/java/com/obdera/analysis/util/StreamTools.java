/*
 * Reads an input stream to its end in 4096-byte chunks and returns every byte read; the method
 * does not close the stream, so the caller still has to.
 */
package com.obdera.analysis.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 流工具: 读完整个输入流.
 */
public class StreamTools {

	public static byte[] getBytes(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = is.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return out.toByteArray();
	}
}
