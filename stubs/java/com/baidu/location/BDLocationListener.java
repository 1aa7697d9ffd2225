package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's BDLocationListener, which can't be had here: told of each
 * fix the LocationClient stand-in delivers.
 */
public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
