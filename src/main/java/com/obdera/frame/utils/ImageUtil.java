/*
 * Downloads a URL fully into memory over HttpURLConnection, then saves the bytes through a temp
 * file. loadWriteBitmap also checks that the bytes decode to a Bitmap before saving. isImageFile
 * judges a path by its extension alone. Failures are logged and reported as false or null.
 */
package com.obdera.frame.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.obdera.frame.log.Logger;

/**
 * 网络图片下载与图片文件判断.
 */
public class ImageUtil {

	private static final String TAG = "ImageUtil";
	/**
	 * In milliseconds, applied to both connecting and reading.
	 */
	private static final int TIMEOUT = 15000;
	private static final String[] IMAGE_EXTS = { ".jpg", ".jpeg", ".png", ".gif", ".bmp",
			".webp" };

	/**
	 * 下载url保存到savePath(先写临时文件再改名, 自动建目录); 成功返回true.
	 */
	public static boolean download(String url, String savePath) {
		if (StringUtil.isEmpty(url) || StringUtil.isEmpty(savePath)) {
			return false;
		}
		byte[] data = fetch(url);
		// Nothing is written unless the whole download succeeded.
		return data != null && save(data, savePath);
	}

	/**
	 * 按扩展名(忽略查询串和大小写)判断是否图片地址.
	 */
	public static boolean isImageFile(String path) {
		if (StringUtil.isEmpty(path)) {
			return false;
		}
		String name = path.trim().toLowerCase();
		int q = name.indexOf('?');
		if (q >= 0) {
			name = name.substring(0, q);
		}
		int hash = name.indexOf('#');
		if (hash >= 0) {
			name = name.substring(0, hash);
		}
		for (String ext : IMAGE_EXTS) {
			if (name.endsWith(ext)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 下载图片, 能解码成位图时写入path并返回位图; 失败返回null.
	 */
	public static Bitmap loadWriteBitmap(String url, String path) {
		if (StringUtil.isEmpty(url) || StringUtil.isEmpty(path)) {
			return null;
		}
		byte[] data = fetch(url);
		if (data == null) {
			return null;
		}
		// Decoding first keeps non-image bytes off disk. The save result is ignored, so the bitmap
		// is returned even if writing fails.
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		if (bitmap == null) {
			Logger.e(TAG, "不是图片: " + url);
			return null;
		}
		save(data, path);
		return bitmap;
	}

	private static byte[] fetch(String url) {
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			// The URL is trimmed. A non-HTTP scheme fails the cast and, like any other exception
			// here, gives null.
			conn = (HttpURLConnection) new URL(url.trim()).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			// HttpURLConnection follows redirects only within the same protocol, so an
			// http-to-https redirect arrives as a 3xx code and is rejected below.
			conn.setInstanceFollowRedirects(true);
			int code = conn.getResponseCode();
			// Any status other than 200 counts as failure.
			if (code != HttpURLConnection.HTTP_OK) {
				Logger.e(TAG, "下载图片失败: " + url + " code=" + code);
				return null;
			}
			in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// The whole body is buffered in memory before returning.
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toByteArray();
		} catch (Exception e) {
			Logger.e(TAG, "下载图片失败: " + url + " " + e.toString());
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static boolean save(byte[] data, String path) {
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		// Writing to path + ".tmp" first keeps a partial download from replacing the existing
		// file. The existing file is deleted just before the rename, and the rename's result is
		// returned.
		File tmp = new File(path + ".tmp");
		OutputStream out = null;
		try {
			out = new FileOutputStream(tmp);
			out.write(data);
			// Closed before renaming so all bytes are written. Setting out to null stops the
			// finally block from closing it again.
			out.close();
			out = null;
			if (file.exists()) {
				file.delete();
			}
			return tmp.renameTo(file);
		} catch (IOException e) {
			Logger.e(TAG, "保存图片失败: " + path + " " + e.toString());
			// The temp file is removed when writing fails.
			tmp.delete();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
