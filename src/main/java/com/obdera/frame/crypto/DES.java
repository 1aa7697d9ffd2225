/*
 * Decrypts Base64 text with DES, using a key built from the first eight UTF-8 bytes of the key
 * string. A null cipher text gives null, and malformed Base64 becomes a GeneralSecurityException.
 */
package com.obdera.frame.crypto;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import android.util.Base64;

/**
 * 课件包配置的DES解密: DES/ECB/PKCS5Padding(无IV), 密钥取密钥串UTF-8的前8字节(不足补0), 密文为Base64.
 */
public class DES {

	public static String decryptWithNo(String cipherText, String key)
			throws GeneralSecurityException {
		if (cipherText == null) {
			return null;
		}
		// A new array is zero-filled, so a short key is padded with zeros: "abc" gives its 3 bytes
		// followed by 5 zero bytes, while a key longer than 8 bytes is cut after the eighth byte.
		byte[] keyBytes = new byte[8];
		byte[] raw;
		try {
			raw = (key == null ? "" : key).getBytes("UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		System.arraycopy(raw, 0, keyBytes, 0, Math.min(raw.length, 8));
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "DES"));
		byte[] data;
		try {
			data = Base64.decode(cipherText.trim(), Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			throw new GeneralSecurityException("not base64", e);
		}
		try {
			return new String(cipher.doFinal(data), "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
