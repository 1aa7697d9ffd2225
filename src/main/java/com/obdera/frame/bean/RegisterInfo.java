/*
 * Four public fields set by the caller; nothing here validates them.
 */
package com.obdera.frame.bean;

/**
 * 注册请求的参数.
 */
public class RegisterInfo {
	public String userName;
	public String password;
	public String realName;
	public String callPhone;
}
