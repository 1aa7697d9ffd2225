/*
 * Integer message codes for loading local videos and purchased courses and for class display. Each
 * value is distinct, so a receiver can switch on them, but the numbers are not contiguous.
 */
package com.obdera.med.phone.course.message;

public class CourseMessage {
	/**
	 * 本地视频数据库中读取视频失败
	 */
	public static final int MYVIDEO_FAULT = 0;
	
	/**
	 * 本地视频数据库中读取视频成功
	 */
	public static final int MYVIDEO_SUCCESS = 1;
	
	/**
	 * 已购课程在线程中读取成功
	 */
	public static final int MYSUBJECT_SUCCESS =2;
	
	
	/**
	 * 从网络请求获取本地视频成功
	 */
	public static final int MYVIDEO_SAVE_SUCCESS =8;
	
	/**
	 * 从网络请求获取本地视频列表
	 */
	public static final int LOCAL_VIDEO_READ_SUCCESS =10;
	
	/**
	 * 登录用户名、密码为空
	 */
	public static final int MYSUBJECT_NO_USER =11;
	

	/**
	 * 没有相应的课程
	 */
	public static final int MYSUBJECT_NO_COURSE =12;
	
	/**
	 * JSON解析错误
	 */
	public static final int MYSUBJECT_FAULT =13;
	
	/**
	 * 从网络请求获取已购课程成功
	 */
	public static final int MYSUBJECT_SAVE_SUCCESS =15;
	
	/**
	   * 隐藏全部班级
	   */
	public static final int HIDE_ALL_CLASS =17;

	
	
	public static final int READ_CWARE_COMPLETE=18;
	
	
	
}
