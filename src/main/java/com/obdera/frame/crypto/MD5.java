/*
 * Computes MD5 digests of UTF-8 text and formats them as hex strings; digest() is package-visible
 * so AES can use the raw 16 bytes as a key.
 */
package com.obdera.frame.crypto;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要, 输入按UTF-8编码.
 */
public class MD5 {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/**
	 * 32位小写十六进制MD5; null按空串计算.
	 */
	public static String getMD5(String text) {
		byte[] digest = digest(text);
		char[] out = new char[digest.length * 2];
		for (int i = 0; i < digest.length; i++) {
			// Writes the high nibble, then the low nibble; masking with 0x0f undoes the sign
			// extension of negative bytes, so byte 0xAB gives 'a' then 'b'.
			out[i * 2] = HEX[(digest[i] >> 4) & 0x0f];
			out[i * 2 + 1] = HEX[digest[i] & 0x0f];
		}
		return new String(out);
	}

	/**
	 * ASP接口使用的形式: 32位大写十六进制MD5.
	 */
	public static String getMD5Asp(String text) {
		return getMD5(text).toUpperCase();
	}

	/**
	 * 上传图片的校验码: length为16时取32位MD5的中间16位(第9到24位), 其他长度取前length位.
	 */
	public static String md54Picture(String text, int length) {
		String md5 = getMD5(text);
		// For 16 the middle of the 32 hex characters is used (indices 8 to 23); lengths 1 to 31
		// take a prefix, and 0, negative or 32 and above return the full hash.
		if (length == 16) {
			return md5.substring(8, 24);
		}
		if (length > 0 && length < md5.length()) {
			return md5.substring(0, length);
		}
		return md5;
	}

	static byte[] digest(String text) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			return md.digest((text == null ? "" : text).getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
