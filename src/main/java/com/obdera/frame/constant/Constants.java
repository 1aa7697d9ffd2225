package com.obdera.frame.constant;

/**
 * 框架常量.
 */
public class Constants {
	/** 本站在IP服务中的站点编号 */
	public static final String SITE_ID = "1";
}
