/*
 * Reads a whole stream into text and parses XML text into a DOM Document using the default JAXP
 * factory settings. parseInputStream logs read errors and keeps going; parseString lets parser
 * errors reach the caller.
 */
package com.obdera.frame.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import com.obdera.frame.log.Logger;

/**
 * XML文本读取与解析.
 */
public class XmlUtil {

	private static final String TAG = "XmlUtil";

	/**
	 * 把流按UTF-8读成文本(去掉BOM), 不关闭流; 读取出错时返回已读到的部分, 流为null时返回"".
	 */
	public static String parseInputStream(InputStream is) {
		if (is == null) {
			return "";
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Reads in 8 KB chunks until read returns -1; closing the stream is left to the caller.
		byte[] buffer = new byte[8192];
		try {
			int len;
			while ((len = is.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} catch (IOException e) {
			Logger.e(TAG, "读取失败: " + e.toString());
		}
		String text;
		try {
			// UTF-8 is a charset that every Java platform must support; the fallback decodes with
			// the platform default.
			text = out.toString("UTF-8");
		} catch (IOException e) {
			text = out.toString();
		}
		// A leading byte-order mark is removed so that the text begins with markup when it is
		// passed to parseString.
		if (text.length() > 0 && text.charAt(0) == '\uFEFF') {
			text = text.substring(1);
		}
		return text;
	}

	/**
	 * 把XML文本解析成DOM文档.
	 */
	public static Document parseString(String xml) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();
		// Trimming removes whitespace before an XML declaration, which the parser would reject
		// there. A null input becomes empty text, which does not parse and throws.
		return builder.parse(new InputSource(new StringReader(xml == null ? "" : xml.trim())));
	}
}
