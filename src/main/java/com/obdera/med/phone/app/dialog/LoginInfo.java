package com.obdera.med.phone.app.dialog;

/**
 * 登录信息实体类
 * 
 */
public class LoginInfo {
	public int code;// 登录结果码
	public String err;// 错误信息

	public int ssouid;// 用户id
	public String username;// 用户名
	public String sid;// sid
	public String fullname;// 全名
	public String iconUrl;// 头像地址
	public int mobilePhone;// 手机
	public String email;// 邮箱
	public String pwd;// 用户密码
}
