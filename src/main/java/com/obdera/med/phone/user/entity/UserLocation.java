/*
 * Data holder for one nearby user. Every field is a String, so location is kept as text, and a
 * caller that needs a number must parse it and handle text that does not parse.
 */
package com.obdera.med.phone.user.entity;

/**
 * 附近的一位同学: location为与我的距离(米).
 */
public class UserLocation {
	private String createtime;
	private String username;
	private String location;
	private String enable;
	private String userid;
	private String iconUrl;

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setEnable(String enable) {
		this.enable = enable;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
}
