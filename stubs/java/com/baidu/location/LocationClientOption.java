package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's LocationClientOption, which can't be had here: the
 * LocationClient stand-in reads whether GPS may be used and the scan span; the coordinate and
 * address types are kept only.
 */
public class LocationClientOption {
	/** 定位模式; 省电模式不用GPS */
	public enum LocationMode {
		Battery_Saving
	}

	LocationMode mode;
	boolean openGps;
	String coorType = "gcj02";
	String addrType;
	/** 小于1000毫秒只定位一次 */
	int scanSpan;

	public void setLocationMode(LocationMode mode) {
		this.mode = mode;
	}

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
