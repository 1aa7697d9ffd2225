/*
 * Finds storage roots and checks whether they have room to write. getAllSD gathers candidate roots
 * from three places: the primary external storage, the SECONDARY_STORAGE environment variable and
 * the entries under /storage. getAvailableSD returns the first root that passes
 * detectAvailableDirectory. That check creates the directory if it is missing, then compares its
 * usable bytes with a megabyte threshold. The size helpers format a volume's free or total space
 * for display.
 */
package com.obdera.frame.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Environment;
import android.text.format.Formatter;

/**
 * 存储卡检测: 挂载状态、存储根目录和可用空间.
 */
public class SDCardUtil {

	/** 未指定时目录至少要有的可用空间(MB) */
	private static final int DEFAULT_MIN_MB = 10;
	/**
	 * Declared as long so that minMB * MB is computed in long: 10 * 1048576 = 10485760 bytes, with
	 * no int overflow for large minMB.
	 */
	private static final long MB = 1024L * 1024L;

	/**
	 * 外部存储已挂载可写.
	 */
	public static boolean detectEXTSDMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 外部存储已挂载且有可用空间.
	 */
	public static boolean detectAvailable() {
		return detectEXTSDMounted()
				&& detectAvailableDirectory(Environment.getExternalStorageDirectory()
						.getPath());
	}

	/**
	 * 目录(不存在时创建)可写且有至少10MB可用空间.
	 */
	public static boolean detectAvailableDirectory(String path) {
		return detectAvailableDirectory(path, DEFAULT_MIN_MB);
	}

	/**
	 * 目录(不存在时创建)可写且有至少minMB可用空间.
	 */
	public static boolean detectAvailableDirectory(String path, int minMB) {
		if (StringUtil.isEmpty(path)) {
			return false;
		}
		File dir = new File(path);
		if (!dir.exists()) {
			// The result of mkdirs is not checked here; if creation fails, the isDirectory test
			// below returns false. Calling this check can therefore leave a new, empty directory
			// behind.
			dir.mkdirs();
		}
		if (!dir.isDirectory() || !dir.canWrite()) {
			return false;
		}
		return dir.getUsableSpace() >= minMB * MB;
	}

	/**
	 * 所有存储根目录: 主外部存储和SECONDARY_STORAGE、/storage下可读的卷, 没有时为空数组.
	 */
	public static String[] getAllSD() {
		List<String> list = new ArrayList<String>();
		if (detectEXTSDMounted()) {
			addRoot(list, Environment.getExternalStorageDirectory().getPath());
		}
		String secondary = System.getenv("SECONDARY_STORAGE");
		if (secondary != null) {
			// The variable can list several roots joined by File.pathSeparator, and each one is
			// checked separately.
			for (String path : secondary.split(File.pathSeparator)) {
				addRoot(list, path);
			}
		}
		File[] volumes = new File("/storage").listFiles();
		if (volumes != null) {
			for (File volume : volumes) {
				String name = volume.getName();
				// emulated和self是挂载点的别名, 不是卡
				if (!"emulated".equals(name) && !"self".equals(name)) {
					addRoot(list, volume.getPath());
				}
			}
		}
		// Roots stay in the order they were found, so a mounted primary storage comes first, and
		// getAvailableSD tries it first.
		return list.toArray(new String[0]);
	}

	/**
	 * 第一个有可用空间的存储根目录, 没有时为null.
	 */
	public static String getAvailableSD() {
		for (String sd : getAllSD()) {
			if (detectAvailableDirectory(sd)) {
				return sd;
			}
		}
		return null;
	}

	/**
	 * 目录所在卷的可用空间, 如"1.2 GB".
	 */
	public static String getDirectoryAvailSize(Context context, String path) {
		// File.getUsableSpace returns 0 for a path that names no partition, so a missing directory
		// is shown as zero bytes; a null path throws from new File.
		return Formatter.formatFileSize(context, new File(path).getUsableSpace());
	}

	/**
	 * 目录所在卷的总空间, 如"16 GB".
	 */
	public static String getDirectoryTotalSize(Context context, String path) {
		return Formatter.formatFileSize(context, new File(path).getTotalSpace());
	}

	/**
	 * Trims the path and keeps it only if it is a readable directory. Duplicates are compared in
	 * File.getPath form, which drops a trailing separator, so "/mnt/sdcard/" and "/mnt/sdcard"
	 * count as one root.
	 */
	private static void addRoot(List<String> list, String path) {
		if (StringUtil.isEmpty(path)) {
			return;
		}
		File file = new File(path.trim());
		if (file.isDirectory() && file.canRead() && !list.contains(file.getPath())) {
			list.add(file.getPath());
		}
	}
}
