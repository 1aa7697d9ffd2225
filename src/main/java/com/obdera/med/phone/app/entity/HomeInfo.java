/*
 * Immutable home-list item holding a display name and an int image resource, both fixed by the
 * constructor.
 */
package com.obdera.med.phone.app.entity;

/**
 * 首页列表的一项: 名称和图标
 */
public class HomeInfo {
	private String name;
	private int image;// 图标资源id

	public HomeInfo(String name, int image) {
		this.name = name;
		this.image = image;
	}

	public String getName() {
		return name;
	}

	public int getImage() {
		return image;
	}
}
