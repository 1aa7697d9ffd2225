/*
 * Finds writable storage roots by scanning the file system a few levels below "/". getPaths fills
 * the static files list with readable, writable directories that have no dot in their name.
 * getSDCards keeps the ones where a probe file can be created and reduces each to a one- or
 * two-level prefix that also passes the probe. files must be non-null before getPaths runs;
 * getSDCards sets it first and empties it at the end.
 */
package com.obdera.med.phone.app.util;

import java.io.File;
import java.util.ArrayList;

public class SDCard {

	public static ArrayList<File> files;

	public static ArrayList<String> getSDCards() {
		ArrayList<File> allusefiles = new ArrayList<File>();
		ArrayList<String> sdcards = new ArrayList<String>();
		int n = 3;
		files = new ArrayList<File>();
		getPaths(new File("/"), n);
		for (File file : files) {
			boolean isCanCreate = canCreateFile(file.getAbsolutePath()
					+ "/test");
			if (!isCanCreate)
				continue;
			allusefiles.add(file);
			// Example: for "/mnt/sdcard/Android", index 2 returns 5, so the substring below gives
			// "/mnt"; index 3 returns 12, giving "/mnt/sdcard".
			int index = getSecondIndex(file.getAbsolutePath(), "/", 2);			
			if (index > 0) {
				String sdcard = file.getAbsolutePath().substring(0, index - 1);	
				if (!sdcards.contains(sdcard)) {
					// 2 级目录
					File secondFile = new File(sdcard);
					if (secondFile.canWrite()
							&& canCreateFile(sdcard + "/test")) {
						sdcards.add(sdcard);
					} else {
						// 3 级目录
						int index3 = getSecondIndex(file.getAbsolutePath(), "/",
								3);
						// The deeper prefix is tried only when the shallower one fails the write
						// test and the path has a third separator.
						if (index != index3 && index3 > 0) {
							sdcard = file.getAbsolutePath().substring(0,
									index3 - 1);
							if (!sdcards.contains(sdcard)) {
								File sec = new File(sdcard);
								if (sec.canWrite()
										&& canCreateFile(sdcard + "/test")) {
									sdcards.add(sdcard);
								}
							}
						}
					}
					System.out.println(sdcard);
				}
			}

		}
		files = new ArrayList<File>();
		System.out.println(sdcards);

		return sdcards;
	}

	/** 收集deep层以内可读写且名称不含"."的目录 */
	public static void getPaths(File rootFile, int deep) {
		// deep is lowered before listing, so a skipped directory is searched further only while
		// deep stays above zero. Directories that qualify are collected but not searched further.
		deep--;
		File[] fileArray = rootFile.listFiles();
		if (fileArray != null) {
			for (int i = 0, len = fileArray.length; i < len; i++) {
				if (fileArray[i].isDirectory()) {
					if (fileArray[i].getName().contains(".")
							|| !fileArray[i].canRead()
							|| !fileArray[i].canWrite()) {
						if (deep > 0 && fileArray[i].listFiles() != null)
							for (File file : fileArray[i].listFiles()) {
								getPaths(file, deep);
							}

					} else {
						files.add(fileArray[i]);
					}
				}
			}
		}
	}

	public static boolean createFolder(String path) {
		if (path == null)
			return false;
		String str = path.substring(path.lastIndexOf("/") + 1);
		// A last path segment of "null" is rejected. An existing folder also yields false, because
		// flag is set only by mkdirs.
		if ("null".equals(str))
			return false;
		boolean flag = false;
		File file = new File(path);
		if (!file.exists()) {
			flag = file.mkdirs();
		}
		return flag;
	}

	/** 判断是否可以创建文件 */
	public static boolean canCreateFile(String fileName) {
		if (fileName == null)
			return false;
		boolean flag = false;
		File file = new File(fileName);
		// True only when the file did not exist and could be created; the probe is deleted again,
		// and an existing file yields false.
		if (!file.exists()) {
			try {
				flag = file.createNewFile();
				file.delete();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return flag;
	}

	/** 查找第index个指定字符之后的位置, 未找到返回-1 */
	private static int getSecondIndex(String src, String s, int index) {
		int fromIndex = 0;
		while (fromIndex < src.length() && index-- > 0) {
			fromIndex = src.indexOf(s, fromIndex);
			// Returns -1 when fewer than index separators exist, e.g. "/mnt" with index 2.
			if (fromIndex == -1) {
				break;
			}
			fromIndex++;
		}
		return fromIndex;
	}
}
