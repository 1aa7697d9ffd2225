/*
 * Serializable holder for a uid, user name and password that has setters but no getters.
 */
package com.obdera.med.phone.login.entity;

import java.io.Serializable;

public class LoginInfo implements Serializable {

	private String uid;
	private String username;
	private String password;

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
