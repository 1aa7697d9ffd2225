/*
 * Mutable holder for a locally saved user with uid, name and password strings, each null until its
 * setter runs.
 */
package com.obdera.med.phone.app.entity;

/**
 * 本地保存的登录用户(User表), psw为解密后的密码
 */
public class User {
	private String uid;
	private String name;
	private String psw;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPsw() {
		return psw;
	}

	public void setPsw(String psw) {
		this.psw = psw;
	}
}
