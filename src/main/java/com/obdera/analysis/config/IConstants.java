package com.obdera.analysis.config;

/**
 * 统计SDK的常量.
 */
public interface IConstants {
	/** 上传应用操作信息的签名密钥(密钥不在代码中) */
	String APP_DATA_KEY = "YOUR_APP_DATA_KEY";
}
