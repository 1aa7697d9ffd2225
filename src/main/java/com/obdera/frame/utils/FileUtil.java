/*
 * File helpers built on java.io. They create or delete directories, filter by extension, truncate
 * a file to empty, and write text that is optionally AES-encrypted. Failures come back as false
 * and are logged through Logger, not thrown.
 */
package com.obdera.frame.utils;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

import com.obdera.frame.crypto.AES;
import com.obdera.frame.log.Logger;

/**
 * 文件和目录操作.
 */
public class FileUtil {

	private static final String TAG = "FileUtil";

	/**
	 * 创建目录(含上级); 已存在或创建成功返回true.
	 */
	public static boolean createFolder(String path) {
		if (StringUtil.isEmpty(path)) {
			return false;
		}
		File dir = new File(path);
		// An existing directory returns true at once. If a regular file sits at the path, mkdirs
		// fails and the result is false.
		return dir.isDirectory() || dir.mkdirs();
	}

	/**
	 * 删除文件, 或递归删除目录; 删除后不存在返回true.
	 */
	public static boolean delete(String path) {
		if (StringUtil.isEmpty(path)) {
			return false;
		}
		File file = new File(path);
		// Individual delete failures are ignored; the result only reflects whether the path still
		// exists afterwards.
		deleteFile(file);
		return !file.exists();
	}

	/**
	 * 只接受以ext结尾(不分大小写)的文件, 如".zip".
	 */
	public static FileFilter getFileExtensionFilter(final String ext) {
		// A null ext becomes "" and so accepts every file. Case is ignored, so ".ZIP" accepts
		// "a.zip"; directories are always rejected.
		final String suffix = ext == null ? "" : ext.toLowerCase();
		return new FileFilter() {
			@Override
			public boolean accept(File file) {
				return file.isFile() && file.getName().toLowerCase().endsWith(suffix);
			}
		};
	}

	/**
	 * 把文件清成空文件(不存在时创建), 用于清掉播放后解密出的视频.
	 */
	public static boolean resetFile(String path) {
		if (StringUtil.isEmpty(path)) {
			return false;
		}
		File file = new File(path);
		File parent = file.getParentFile();
		// Unlike writeFile, a missing parent directory is not created; the call just returns
		// false.
		if (parent != null && !parent.isDirectory()) {
			return false;
		}
		RandomAccessFile raf = null;
		try {
			// Mode "rw" creates the file if absent, and setLength(0) truncates an existing one.
			raf = new RandomAccessFile(file, "rw");
			raf.setLength(0);
			return true;
		} catch (IOException e) {
			Logger.e(TAG, "清空文件失败: " + path + " " + e.toString());
			return false;
		} finally {
			if (raf != null) {
				try {
					raf.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 把文本以UTF-8写入文件(覆盖, 自动建上级目录); key不为空时先用AES加密.
	 */
	public static boolean writeFile(String path, String content, String key) {
		if (StringUtil.isEmpty(path) || content == null) {
			return false;
		}
		OutputStream out = null;
		try {
			// Encryption is used only when StringUtil.isNotNull(key). An exception from
			// AES.encrypt is caught below and gives false.
			String text = StringUtil.isNotNull(key) ? AES.encrypt(key, content) : content;
			File file = new File(path);
			File parent = file.getParentFile();
			// The mkdirs result is ignored; if it fails, opening the stream throws and the method
			// returns false.
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			// FileOutputStream replaces any existing content.
			out = new FileOutputStream(file);
			out.write(text.getBytes("UTF-8"));
			return true;
		} catch (Exception e) {
			Logger.e(TAG, "写文件失败: " + path + " " + e.toString());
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

	/**
	 * Children are deleted first because File.delete fails on a non-empty directory. listFiles
	 * returns null on an I/O error, and then only the directory's own delete is tried.
	 */
	private static void deleteFile(File file) {
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteFile(child);
				}
			}
		}
		file.delete();
	}
}
