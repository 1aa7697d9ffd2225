/*
 * Holds one snapshot of device and app facts, taken the first time getInstance runs. Every later
 * call returns that same object whatever arguments it gets, so runTime and netType keep their
 * first values. The Context lives in a static field, so all instances share it. uid is the only
 * field getInstance leaves unset.
 */
package com.obdera.analysis.entity;

import android.content.Context;

import com.obdera.analysis.util.Logger;
import com.obdera.analysis.util.NetUtil;
import com.obdera.analysis.util.PhoneUtil;
import com.obdera.analysis.util.TimeUtil;

/**
 * 此类用于收集应用启动时信息
 * 
 */
public class AppRunTimeInfo {

	/**
	 * Stays "" unless setUid is called, because getInstance never fills it; JSON built from the
	 * snapshot then carries an empty uid.
	 */
	private String uid = "";
	private String runTime = "";
	private String appKey = "";
	private String netType = "";
	private String mobileSystem = "";
	private String mobileModel = "";
	private String systemVersion = "";
	private String appVersion = "";
	private String operator = "";
	private String deviceId = "";
	private String resolution = "";
	
	/**
	 * Static, so setContext on any instance replaces the single Context that getContext returns
	 * for all of them.
	 */
	public static Context context;
	/**
	 * Created lazily by the first getInstance call; the null check is not guarded by any lock.
	 */
	private static AppRunTimeInfo appRunTimeInfo = null;

	
	/**
	 * Only the first call uses its arguments: it fills every field except uid, and later calls
	 * skip the block and return the cached object. mobileSystem must be non-null on that first
	 * call, since getValues is called on it.
	 */
	public static  AppRunTimeInfo getInstance(Context context,MobileSystem mobileSystem) {
		if(appRunTimeInfo==null){
			appRunTimeInfo = new AppRunTimeInfo();
			appRunTimeInfo.setContext(context);
			appRunTimeInfo.setAppKey(PhoneUtil.getAppKey(context));
			appRunTimeInfo.setAppVersion(PhoneUtil.getVerName(context));
			appRunTimeInfo.setDeviceId(PhoneUtil.getDeviceUniqueID(context));
			appRunTimeInfo.setMobileModel(PhoneUtil.getPhoneModel());
			// Concatenating with "" turns whatever getValues returns into its string form for the
			// String field.
			appRunTimeInfo.setMobileSystem(mobileSystem.getValues()+"");
			appRunTimeInfo.setNetType(NetUtil.getCurrentNetType(context));
			appRunTimeInfo.setOperator(PhoneUtil.getOperator(context));
			appRunTimeInfo.setResolution(PhoneUtil.getResolution(context));
			// Records when the snapshot was taken, not when getInstance was last called.
			appRunTimeInfo.setRunTime(TimeUtil.getCurrentDate());
			appRunTimeInfo.setSystemVersion(PhoneUtil.getSystemVersion());
			Logger.i("analysis","收集AppRun信息");
		}
		
		return appRunTimeInfo;
	}
	/**
	 * 用户ID
	 * @return
	 */
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	/**
	 * 运行时间
	 * @return
	 */
	public String getRunTime() {
		return runTime;
	}
	public void setRunTime(String runTime) {
		this.runTime = runTime;
	}
	/**
	 * 来自的应用Key
	 * @return
	 */
	public String getAppKey() {
		return appKey;
	}
	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}
	
	/**
	 * 网络类型
	 * @return
	 */
	public String getNetType() {
		return netType;
	}
	
	public void setNetType(String netType) {
		this.netType = netType;
	}
	/**
	 * 操作系统
	 * @return
	 */
	public String getMobileSystem() {
		return mobileSystem;
	}
	public void setMobileSystem(String mobileSystem) {
		this.mobileSystem = mobileSystem;
	}
	/**
	 * 手机型号
	 * @return
	 */
	public String getMobileModel() {
		return mobileModel;
	}
	public void setMobileModel(String mobileModel) {
		this.mobileModel = mobileModel;
	}
	/**
	 * 操作系统版本
	 * @return
	 */
	public String getSystemVersion() {
		return systemVersion;
	}
	public void setSystemVersion(String systemVersion) {
		this.systemVersion = systemVersion;
	}
	/**
	 * 应用版本
	 * @return
	 */
	public String getAppVersion() {
		return appVersion;
	}
	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}
	/**
	 * 运营商
	 * @return
	 */
	public String getOperator() {
		return operator;
	}
	public void setOperator(String operator) {
		this.operator = operator;
	}
	/**
	 * 设备ID
	 * @return
	 */
	public String getDeviceId() {
		return deviceId;
	}
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	public Context getContext() {
		return context;
	}
	/**
	 * An instance method, but it writes the static field, so it affects every instance.
	 */
	public void setContext(Context context) {
		AppRunTimeInfo.context = context;
	}
	/**
	 * 手机分辨率
	 * @return
	 */
	public String getResolution() {
		return resolution;
	}
	public void setResolution(String resolution) {
		this.resolution = resolution;
	}
	
	
}
