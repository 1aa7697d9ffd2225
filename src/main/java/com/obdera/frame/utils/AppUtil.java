/*
 * Reads the public key of this app's own signing certificate and returns it as a string.
 */
package com.obdera.frame.utils;

import java.io.ByteArrayInputStream;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

/**
 * 应用包信息.
 */
public class AppUtil {

	/**
	 * 签名证书的公钥: RSA时为模数的十六进制, 其他算法为编码的Base64; 取不到时为"".
	 */
	@SuppressWarnings("deprecation")
	public static String getPublicKey(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_SIGNATURES);
			Signature[] signatures = info.signatures;
			// A package with no signatures gives "".
			if (signatures == null || signatures.length == 0) {
				return "";
			}
			CertificateFactory factory = CertificateFactory.getInstance("X.509");
			X509Certificate cert = (X509Certificate) factory
					.generateCertificate(new ByteArrayInputStream(signatures[0].toByteArray()));
			PublicKey key = cert.getPublicKey();
			if (key instanceof RSAPublicKey) {
				// BigInteger.toString(16) gives lowercase hex without leading zeros; a modulus of
				// 255 would give "ff".
				return ((RSAPublicKey) key).getModulus().toString(16);
			}
			return Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP);
		} catch (Exception e) {
			return "";
		}
	}
}
