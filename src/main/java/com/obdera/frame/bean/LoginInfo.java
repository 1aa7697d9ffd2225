/*
 * Two public fields filled by the caller; nothing here validates them.
 */
package com.obdera.frame.bean;

/**
 * 登录请求的参数.
 */
public class LoginInfo {
	public String userName;
	public String password;
}
