/*
 * Kinds of local database query. get sends these to getQuery, where the constant's name selects
 * the parser. desc holds the label; arg is a mutable field on the constant, shared by every user
 * of that constant.
 */
package com.obdera.med.phone.app.model;

import com.obdera.frame.impl.EnumType;
import com.obdera.frame.model.Arg;

/**
 *  本地数据库查询类型
 */
public enum QueryType implements EnumType {

	// ==========================查询类型==============================
	/** 我的课程 */
	Query_Course("查询我的课程"),
	/** 查询免费 */
	Query_Major("查询免费"),
	/** 查询购买课件 */
	Query_Cware("查询购买课件"),
	/** 查询免费课件 */
	Query_FreeCware("查询免费课件"),
	/** 查询章节列表 */
	Query_Video("查询章节列表"),
	/** 我的考试 */
	Query_Exam("我的考试"),
	/** 更多学习记录 */
	Query_Record("更多学习记录");

	QueryType(String desc) {
		this.desc = desc;
	}
	public String desc;
	public Arg arg;
}
