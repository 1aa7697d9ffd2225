/*
 * Holds the reply to a nearby-students request. NearbyUserActivity treats code "1" as success and
 * then reads list; for any other code it shows msg. The fields are plain holders with no checks.
 */
package com.obdera.med.phone.user.entity;

import java.util.List;

/**
 * 附近同学列表的返回: code为"1"时有list, 否则有msg.
 */
public class UserLocationReturnValue {
	private String code;
	private String msg;
	private List<UserLocation> list;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public List<UserLocation> getList() {
		return list;
	}

	public void setList(List<UserLocation> list) {
		this.list = list;
	}
}
