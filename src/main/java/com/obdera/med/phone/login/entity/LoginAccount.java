/*
 * Serializable so handleLoginResult can pass it as an Intent extra to the device logout screen. It
 * is also the row type loginLocal matches against.
 */
package com.obdera.med.phone.login.entity;

import java.io.Serializable;

public class LoginAccount implements Serializable {

	private String password;
	private String username;
	private String uid = null;

	public String getPassword() {
		return password;
	}

	public String getUsername() {
		return username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUid() {
		return uid;
	}

}
