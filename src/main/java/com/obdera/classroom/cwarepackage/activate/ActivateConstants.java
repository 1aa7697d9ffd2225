/*
 * Holds the DES key, the MD5 salt, the key-service path and the integer status codes that the
 * courseware zip activation steps return. key0 is the key passed to DES.decryptWithNo for
 * config.xml, timepoint.xml and paper.xml, and PERSONAL_KEY2 is appended to the courseware id
 * before MD5 hashing.
 */
package com.obdera.classroom.cwarepackage.activate;

public class ActivateConstants {
	public static final String key0 = "DES_KEY_PLACEHOLDER";
	public static final String PERSONAL_KEY2 = "MD5_SALT_PLACEHOLDER";

	/**
	 * Appended to the "cwareapi" config property by encryptVideoFile to build the key request URL.
	 */
	public static final String GET_KEY_URL = "/Course/getCwareKey";

	/**
	 * Codes run 1 to 15, each distinct, and unZip can also return 0 when no Config matches, a
	 * value outside this set.
	 */
	public static final int ACTIVATE_STATUS_SUCCESS = 1; // 解压成功
	public static final int ACTIVATE_STATUS_FAULT = 2; // 解压失败
	public static final int ACTIVATE_STATUS_UNKNOWN = 3; // 解压失败，未知原因
	public static final int ACTIVATE_STATUS_DOING = 4; // 正在解压
	public static final int ACTIVATE_STATUS_KEYFAULT = 5; // 获取解压的key码失败
	public static final int ACTIVATE_STATUS_NETWORK = 6; // 网络不可用
	public static final int ACTIVATE_STATUS_NOBUY = 7; // 解压失败，用户未购买该课件
	public static final int ACTIVATE_STATUS_FILEERROR = 8; // 解压失败，无法获取Config数组
	public static final int ACTIVATE_STATUS_DOWNLOADED = 9; // 课件已经下载
	public static final int ACTIVATE_STATUS_NOSPACE = 10; // 存储空间不足
	public static final int ACTIVATE_STATUS_UNZIPFAULT = 11; // 解压异常
	public static final int ACTIVATE_STATUS_UNZIPFAULT_MEDIA = 12; // 加解密音视频异常
	public static final int ACTIVATE_STATUS_UNZIPFAULT_TIME = 13; // 加解密时间点异常
	public static final int ACTIVATE_STATUS_UNZIPFAULT_PAPER = 14; // 加解密讲义异常
	public static final int ACTIVATE_STATUS_UNZIPFAULT_ZIPFILEPATH_NULL = 15; // 解压包路径为空
}
