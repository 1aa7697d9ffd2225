/*
 * A plain holder of two text values with get/set pairs and no checks; both stay null until set.
 */
package com.obdera.med.phone.course.entity;

/**
 * 首页轮播图的一项: 图片地址和点击链接
 */
public class Information {
	private String imageurl;
	private String path;

	public String getImageurl() {
		return imageurl;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
