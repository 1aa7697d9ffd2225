/*
 * Mutable bean for one recommended app with plain getters and setters; appUrl holds the icon
 * address, while downloadUrl is a separate download address and packageName is kept as given.
 */
package com.obdera.frame.bean;

/**
 * 推荐应用: 名称、图标地址、下载地址和包名.
 */
public class MoreAppInfo {
	private String appName;
	private String appUrl;
	private String downloadUrl;
	private String packageName;

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	/** 图标地址 */
	public String getAppUrl() {
		return appUrl;
	}

	public void setAppUrl(String appUrl) {
		this.appUrl = appUrl;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
}
