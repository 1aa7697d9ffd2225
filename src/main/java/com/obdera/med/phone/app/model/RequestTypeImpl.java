package com.obdera.med.phone.app.model;

import com.obdera.frame.impl.EnumType;
import com.obdera.frame.model.Arg;

/**
 * 类型说明：请求服务器接口
 */
public enum RequestTypeImpl implements EnumType {

	// ==========================接口类型==============================
	/** 购买课件 */
	Cware("购买课件"),
	/** 免费课件 */
	Free_Cware("免费课件"),
	/** 章节列表 */
	Video("章节列表"),
	/** 上传头像 */
	User_Load("上传头像"),
	/** 上传听课记录 */
	History_Upload("上传听课记录"),
	/** 获取听课记录 */
	Get_Record("获取听课记录"),
	/** 课件章节顺序 */
	Class_Sequence("Class_Sequence"),
	/** 辅导课程 */
	Major("辅导"),
	/** 我的课程 */
	Subject("我的课程"),
	/** 广告位 */
	Banner("广告位"),
	/**
	 * Default has no case in RequestApiImpl, so both its API path and its URL are empty strings.
	 */
	Default(""),
	/** 获取用户学习信息 */
	Course_State("课程学习信息"),
	/** 我的考试 */
	My_Exam("我的考试"),
	/** 更多学习记录（用户听课时长） */
	User_Study_State("用户听课时长"),
	/** 上传听课记录 */
	Course_History_Upload("上传听课记录"),
	/** 获取听课记录 */
	History_Online("获取在线的听课记录");

	RequestTypeImpl(String desc) {
		this.desc = desc;
	}
	public String desc;
	/**
	 * The arg is stored on the shared enum constant, so a later caller overwrites it for everyone.
	 */
	public Arg arg;
}
