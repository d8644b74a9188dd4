/*
 * Stand-in for com.baidu.location.BDLocation of the Baidu location SDK (served only by Baidu): a found location;
 * the app reads only its address text (null when no address was asked for or found).
 */
package com.baidu.location;

public class BDLocation {
    private final String addrStr;

    BDLocation(String addrStr) {
        this.addrStr = addrStr;
    }

    public String getAddrStr() {
        return addrStr;
    }
}
