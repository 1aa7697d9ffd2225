/*
 * Serializable wrapper around a single result string.
 */
package com.obdera.med.phone.login.entity;

import java.io.Serializable;

public class LoginResult implements Serializable {

	private String result;

	public String getResult() {
		return result;
	}

}
