package com.obdera.frame.constant;

import com.obdera.frame.impl.EnumType;
import com.obdera.frame.model.Arg;

/**
 * 框架自己的接口类型, 地址和参数由RequestApi生成.
 */
public enum RequestType implements EnumType {
	/** 登录 */
	REQUEST_LOGIN,
	/** 注册 */
	REQUEST_RESGITER,
	/** 意见反馈 */
	REQUEST_FEEDBACK,
	/** 上传手机信息 */
	REQUEST_PHONE,
	/** 检查用户名 */
	REQUEST_CHECKNAME,
	/** 校验签名 */
	REQUEST_CHECKSIGN,
	/** 上传推送token */
	REQUEST_TOKEN,
	/** 更新会员等级 */
	REQUEST_MEMBERLEVEL,
	/** 上传使用时长 */
	REQUEST_USEITME,
	/** 推荐应用 */
	REQUEST_RECOMMEND;

	/** 请求参数, 放在枚举常量上, 所有调用者共用 */
	public Arg arg;
}
