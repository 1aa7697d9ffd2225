/*
 * Plain holder for a sign-in result: response code, message, gold amount and whether already
 * signed.
 */
package com.obdera.med.phone.app.entity;

public class SignInInfo {
	public int code;
	public String msg;
	public int gold;
	public boolean isSign;
}
