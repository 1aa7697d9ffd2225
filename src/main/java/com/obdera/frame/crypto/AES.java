/*
 * Encrypts and decrypts strings and files with AES, with every key taken from the MD5 digest of a
 * key string through cipher(). String results travel as Base64 text, while files are streamed in
 * 64 KB chunks through update() and a final doFinal(). Downloads are encrypted into a .tmp sibling
 * that replaces the target only after the whole stream has been written. Imports first decrypt
 * with the server key into a .plain sibling, then re-encrypt that file with the device key through
 * the download path.
 */
package com.obdera.frame.crypto;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.security.GeneralSecurityException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import android.util.Base64;

import com.obdera.frame.log.Logger;

/**
 * AES/ECB/PKCS5Padding, 128位密钥取密钥串(UTF-8)的MD5. 字符串密文为Base64文本, 文件密文为原始字节.
 */
public class AES {

	private static final String TAG = "AES";
	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
	/**
	 * Read size for every stream loop; each read goes straight through update(), so memory use
	 * stays bounded by this buffer whatever the file size.
	 */
	private static final int BUFFER = 64 * 1024;

	/**
	 * 加密文本, 返回Base64密文.
	 */
	public static String encrypt(String key, String text) throws GeneralSecurityException {
		if (text == null) {
			return null;
		}
		// The key string is hashed on each call, so the same key string always gives the same
		// 16-byte AES key.
		byte[] data = cipher(Cipher.ENCRYPT_MODE, key).doFinal(utf8(text));
		// NO_WRAP keeps the Base64 on one line; decrypt() decodes with DEFAULT, which also accepts
		// wrapped input.
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	/**
	 * 解密Base64密文; 密钥不对时抛出BadPaddingException.
	 */
	public static String decrypt(String key, String text) throws BadPaddingException,
			GeneralSecurityException {
		if (text == null) {
			return null;
		}
		byte[] data;
		try {
			// trim() drops surrounding spaces and newlines; malformed Base64 makes decode throw
			// IllegalArgumentException, which is remapped so callers get the same exception type
			// as for a wrong key.
			data = Base64.decode(text.trim(), Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			throw new BadPaddingException("not base64: " + e.getMessage());
		}
		// With a wrong key the padding check on the last block usually fails, and doFinal throws
		// BadPaddingException.
		byte[] plain = cipher(Cipher.DECRYPT_MODE, key).doFinal(data);
		try {
			return new String(plain, "UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 把加密的dat文件解密写入mp4(先清空). 写完后关闭mp4; 密钥不对时mp4留空并抛出BadPaddingException.
	 */
	public static boolean decryptFile(File dat, RandomAccessFile mp4, String key)
			throws BadPaddingException, IOException, GeneralSecurityException {
		InputStream in = null;
		try {
			// Truncating first means a shorter plaintext never leaves bytes from an earlier,
			// longer mp4 at its end.
			mp4.setLength(0);
			mp4.seek(0);
			in = new FileInputStream(dat);
			Cipher cipher = cipher(Cipher.DECRYPT_MODE, key);
			byte[] buffer = new byte[BUFFER];
			int len;
			while ((len = in.read(buffer)) != -1) {
				// update() returns null while it holds less than one block, hence the null check.
				byte[] out = cipher.update(buffer, 0, len);
				if (out != null) {
					mp4.write(out);
				}
			}
			// doFinal() strips the padding of the last block; a wrong key typically fails here.
			mp4.write(cipher.doFinal());
			return true;
		} catch (BadPaddingException e) {
			// Empties the partly written output so a failed key leaves no half-decrypted video
			// behind.
			mp4.setLength(0);
			throw e;
		} finally {
			if (in != null) {
				in.close();
			}
			// mp4 is closed on every path, success or failure, so callers must not reuse the
			// RandomAccessFile afterwards.
			mp4.close();
		}
	}

	/**
	 * 把下载流加密写入dat文件(覆盖); 输入流由调用方关闭.
	 */
	public static boolean encryptFileWithDownload(InputStream is, File dat, String key)
			throws IOException, GeneralSecurityException {
		File parent = dat.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		// Writing into a sibling temp file keeps an existing dat intact until the encrypted copy
		// is complete; for example, movie.dat is built as movie.dat.tmp.
		File tmp = new File(dat.getPath() + ".tmp");
		OutputStream out = new FileOutputStream(tmp);
		try {
			crypt(cipher(Cipher.ENCRYPT_MODE, key), is, out);
		} finally {
			out.close();
		}
		// The old dat is deleted before the rename; if that delete fails, the temp file is removed
		// and false is returned, leaving the old dat in place.
		if (dat.exists() && !dat.delete()) {
			tmp.delete();
			return false;
		}
		return tmp.renameTo(dat);
	}

	/**
	 * 导入课件: 用服务器key解密videofile.key, 再用设备key加密存为dat. 失败返回false.
	 */
	public static boolean encryptFileWithImport(File keyFile, File dat, String serverKey,
			String deviceKey) {
		// A missing key file is reported with a log entry and false, not with an exception.
		if (keyFile == null || !keyFile.exists()) {
			Logger.e(TAG, "加密源文件不存在: " + keyFile);
			return false;
		}
		// The decrypted plaintext is staged next to dat and deleted in the finally block whether
		// the import succeeds or fails.
		File plain = new File(dat.getPath() + ".plain");
		try {
			InputStream in = new FileInputStream(keyFile);
			OutputStream out;
			// If the output cannot be opened, the input that is already open is closed before the
			// exception is rethrown.
			try {
				out = new FileOutputStream(plain);
			} catch (IOException e) {
				in.close();
				throw e;
			}
			try {
				crypt(cipher(Cipher.DECRYPT_MODE, serverKey), in, out);
			} finally {
				in.close();
				out.close();
			}
			in = new FileInputStream(plain);
			try {
				// Goes through the download path, so dat is written via its .tmp file and replaced
				// in the same way.
				return encryptFileWithDownload(in, dat, deviceKey);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// Any failure while decrypting or re-encrypting, including a wrong server key, ends
			// here as false.
			Logger.e(TAG, "导入加密失败: " + e.toString());
			return false;
		} finally {
			plain.delete();
		}
	}

	/**
	 * Pipes in through the cipher into out without closing either stream; callers own both.
	 */
	private static void crypt(Cipher cipher, InputStream in, OutputStream out)
			throws IOException, GeneralSecurityException {
		byte[] buffer = new byte[BUFFER];
		int len;
		while ((len = in.read(buffer)) != -1) {
			byte[] part = cipher.update(buffer, 0, len);
			if (part != null) {
				out.write(part);
			}
		}
		out.write(cipher.doFinal());
	}

	private static Cipher cipher(int mode, String key) throws GeneralSecurityException {
		// MD5 always yields 16 bytes, so the key is always AES-128.
		SecretKeySpec spec = new SecretKeySpec(MD5.digest(key), "AES");
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, spec);
		return cipher;
	}

	private static byte[] utf8(String text) {
		try {
			return text.getBytes("UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
