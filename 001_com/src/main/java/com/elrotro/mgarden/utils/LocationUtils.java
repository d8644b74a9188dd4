/*
 * Keeps one Baidu LocationClient for the whole process and caches the latest non-empty address
 * string in cAddr. start() creates the singleton on first use, starts the client and requests a
 * fix. The listener stores the first address it receives and then stops the client. getcAddr()
 * returns the cached text; when nothing is cached yet, it requests again and falls back to the
 * client's last known location.
 */
package com.elrotro.mgarden.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class LocationUtils {
    static LocationUtils instance;
    private static LocationClient mLocationClient;
    Context context;

    /**
     * The client is stored in a static field, so start, stop and getcAddr work through the class
     * without holding the instance.
     */
    private LocationUtils(Context context) {
        this.context = context;
        mLocationClient = new LocationClient(context);
        mLocationClient.registerLocationListener(listener);
        initLocation(mLocationClient);
    }

    static void initLocation(@NonNull LocationClient mLocationClient) {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//定位模式：高精度
        option.setCoorType("bd09ll");//定位结果坐标系
        option.setScanSpan(1000);//定位请求间隔1000ms
        option.setIsNeedAddress(true);//需要地址信息
        option.setOpenGps(true);//使用gps
        option.setLocationNotify(true);
        option.setIsNeedLocationDescribe(true);//需要位置语义化结果
        option.setIgnoreKillProcess(false);
        option.SetIgnoreCacheException(false);
        mLocationClient.setLocOption(option);
    }

    /**
     * Creates the single instance lazily under the class lock; later calls return it and ignore
     * their context argument.
     */
    static LocationUtils init(@NonNull Context context) {
        synchronized (LocationUtils.class) {
            if (instance == null) {
                instance = new LocationUtils(context);
            }
        }
        return instance;
    }


    public final static void start(Context context) {
        init(context);
        if (mLocationClient != null && !mLocationClient.isStarted()) mLocationClient.start();
        mLocationClient.requestLocation();
    }

    public final static void stop() {
        if (mLocationClient != null && mLocationClient.isStarted()) mLocationClient.stop();
    }

    /**
     * volatile so that a value written by the listener is visible to any thread that later calls
     * getcAddr.
     */
    volatile static String cAddr = "";

    private BDLocationListener listener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // A fix with no address is ignored and the 1000 ms scan keeps running; the first fix
            // that carries an address is cached and ends the scan.
            if (!TextUtils.isEmpty(bdLocation.getAddrStr())) {
                cAddr = bdLocation.getAddrStr();
                System.out.println("百度定位地址：" + cAddr);
                stop();
            }
        }
    };

    /**
     * Never returns null. When nothing is cached, it triggers a new request, whose answer arrives
     * later through the listener, and then tries the last known location for an immediate value.
     * If neither gives an address, it returns the empty string.
     */
    public static String getcAddr() {
        if (TextUtils.isEmpty(cAddr) && mLocationClient != null) {
            if (!mLocationClient.isStarted()) mLocationClient.start();
            mLocationClient.requestLocation();
        }

        if (TextUtils.isEmpty(cAddr) && mLocationClient != null) {
            BDLocation location = mLocationClient.getLastKnownLocation();
            if (location != null) {
                // This may store null; the check on the return line turns that into an empty
                // string.
                cAddr = location.getAddrStr();
            }
        }

        return TextUtils.isEmpty(cAddr) ? "" : cAddr;
    }


}
