/*
 * Stand-in for com.baidu.location.BDLocationListener of the Baidu location SDK (served only by Baidu): receives
 * each location the LocationClient finds.
 */
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
