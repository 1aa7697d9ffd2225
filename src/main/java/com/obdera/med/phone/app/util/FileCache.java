/*
 * Writes and reads per-user UTF-8 text cache files under the app's internal files directory.
 * writeCache and readCache build the location the same way from getPath and getFileName, so a name
 * written by one is found by the other. A static lock serializes writes across threads.
 */
package com.obdera.med.phone.app.util;

import android.text.TextUtils;

import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.extra.BaseConfig;
import com.obdera.med.phone.app.entity.PageExtra;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.locks.ReentrantLock;

public class FileCache {
	private static final ReentrantLock fileLock = new ReentrantLock();
	static final String TXT = ".txt";
	static final String SUFFIX = "_cache_suffix";

	/**
	 * The directory is filesDir/appname/uid plus suffix, with "chinacc" when the config has no
	 * appname; for example, uid 42 gives ".../chinacc/42_cache_suffix".
	 */
	private static String getPath() {
		String files = BaseApplication.getInstance().getFilesDir().getAbsolutePath();
		String appName = BaseConfig.getInstance().getConfig().getProperty("appname", "chinacc");
		String last = appName + "/" + PageExtra.getUid() + SUFFIX;
		String path = files + "/" + last;
		return path;
	}

	/**
	 * The uid is also prefixed to the file name, so "news" written for uid 42 becomes "42news.txt"
	 * inside that user's directory.
	 */
	private static String getFileName(String fileName) {
		fileName = PageExtra.getUid() + fileName;
		return fileName;
	}

	public static void writeCache(String fileName, String content) {
		// Empty or null content is never written, so any existing cache file is left as it was.
		if (TextUtils.isEmpty(content))
			return;
		OutputStream out = null;
		String path = getPath();
		fileName = getFileName(fileName + TXT);
		fileLock.lock();
		try {
			File root = new File(path);
			if (!root.exists())
				root.mkdirs();
			// If the directory still cannot be created, the method returns early; the finally
			// block still releases the lock.
			if (!root.exists())
				return;
			File file = new File(root, fileName);
			// The old file is deleted first so the new content replaces it.
			if (file.exists())
				file.delete();

			out = new FileOutputStream(file);
			out.write(content.getBytes("utf-8"));
			out.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (null != out) {
					out.close();
					out = null;
				}
			} catch (Exception x) {
			}
			fileLock.unlock();
		}
	}

	public static String readCache(String fileName) {
		String result = "";
		String path = getPath();
		File root = new File(path);
		fileName = getFileName(fileName + TXT);
		File file = new File(root, fileName);
		if (file.exists()) {
			InputStream in = null;
			// 先收集全部字节再解码, 避免多字节字符在缓冲区边界被截断
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try {
				int length;
				byte[] buffer = new byte[1024];
				in = new FileInputStream(file);
				while ((length = in.read(buffer)) != -1) {
					bytes.write(buffer, 0, length);
				}
				result = new String(bytes.toByteArray(), "utf-8");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (null != in) {
						in.close();
						in = null;
					}
				} catch (Exception e) {
				}
			}
		}
		// Returns "" when the file is missing or reading fails.
		return result;
	}
}
