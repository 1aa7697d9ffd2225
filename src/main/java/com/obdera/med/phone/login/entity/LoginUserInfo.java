/*
 * Serializable bean holding a session id, email, image URL and full name, each with a plain getter
 * and setter.
 */
package com.obdera.med.phone.login.entity;

import java.io.Serializable;

public class LoginUserInfo implements Serializable {

	private String sid;
	private String email;
	private String imgUrl;
	private String fullName;

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

}
