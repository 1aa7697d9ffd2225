/*
 * Serializable data holder for one shake result: public fields carry the content, who posted it
 * and where, a response code and message, and shakeCode, with the SHAKE_CODE constants (1 to 6) as
 * the integer values to compare it against.
 */
package com.obdera.med.phone.app.entity;

public class ShakeBean implements java.io.Serializable {

	public static final int SHAKE_CODE_QUESTION = 1;
	public static final int SHAKE_CODE_COIN = 2;
	public static final int SHAKE_CODE_NEIGHBOUR = 3;
	public static final int SHAKE_CODE_TECHSAY = 4;
	public static final int SHAKE_CODE_STUDYCARD = 5;
	public static final int SHAKE_CODE_EMPTY = 6;
	public String value;
	public String author;
	public String fullname;
	public String iconUrl;
	public String username;
	public String userid;
	public String country;
	public String createtime;
	public String latitude, longitude;
	public String teacherWord;
	public int code;
	public String msg;
	public boolean enable;
	public int shakeCode;

}
