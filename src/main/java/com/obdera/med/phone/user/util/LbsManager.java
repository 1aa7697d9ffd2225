/*
 * Requests a location fix through a LocationClient and passes each result to a single
 * LocationCallback. Callers construct it, set the callback, call ininLocation to register the
 * listener and options, and then call start; stop ends the client. gpsIsOPen separately asks the
 * system LocationManager whether the GPS provider is enabled.
 */
package com.obdera.med.phone.user.util;

import android.content.Context;
import android.location.LocationManager;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class LbsManager {

    private LocationClient mLocationClient;
    private LocationCallback locationCallback;

    public LbsManager(Context context) {
        mLocationClient = new LocationClient(context);
    }

    /**
     * Must run before start, so the client has its listener and options when it begins.
     */
    public void ininLocation() {
        mLocationClient.registerLocationListener(new MyLocationListener());
        LocationClientOption option = initOption();
        mLocationClient.setLocOption(option);
    }

    public void start() {
        mLocationClient.start();
    }

    public void stop() {
        mLocationClient.stop();
    }


    public void setLocationCallback(LocationCallback l) {
        this.locationCallback = l;
    }

    private LocationClientOption initOption() {
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setAddrType("all");// 返回的定位结果包含地址信息
        option.setCoorType("gcj02");// 返回的定位结果坐标类型为gcj02
        option.setScanSpan(0);// 设置0 只定位一次
        return option;
    }

    /**
     * Returns true only when the GPS provider itself is enabled; other location providers being on
     * does not count.
     */
    public boolean gpsIsOPen(Context context) {

        LocationManager alm = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        boolean GPS = alm
                .isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
        if (GPS) {
            return true;
        } else {
            return false;
        }
    }

    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // The callback is called directly, so setLocationCallback must come before start.
            locationCallback.Location(location);
        }

        public void onReceivePoi(BDLocation poiLocation) {

        }

    }

    public interface LocationCallback {
        public void Location(BDLocation location);
    }

}
