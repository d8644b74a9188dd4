/*
 * Gathers Android permission name strings into one static set that other code can check with
 * contains(). The set is filled once by the static initializer when the class loads, and instances
 * can't be created from outside.
 */
package com.elrotro.mgarden.utils;

import android.Manifest;

import java.util.HashSet;

public class DynamicPermissionUtils {

    /**
     * Public and mutable, with a single shared instance, so additions or removals made anywhere
     * are seen by every caller. HashSet gives constant-time contains() lookups, and adding a name
     * twice leaves one entry.
     */
    public final static HashSet<String> DynamicPermissionSet = new HashSet<String>();

    static {
        DynamicPermissionSet.add(Manifest.permission.READ_CALENDAR);
        DynamicPermissionSet.add(Manifest.permission.WRITE_CALENDAR);
        DynamicPermissionSet.add(Manifest.permission.CAMERA);
        DynamicPermissionSet.add(Manifest.permission.READ_CONTACTS);
        DynamicPermissionSet.add(Manifest.permission.WRITE_CONTACTS);
        DynamicPermissionSet.add(Manifest.permission.GET_ACCOUNTS);
        DynamicPermissionSet.add(Manifest.permission.ACCESS_FINE_LOCATION);
        DynamicPermissionSet.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        DynamicPermissionSet.add(Manifest.permission.RECORD_AUDIO);
        DynamicPermissionSet.add(Manifest.permission.READ_PHONE_STATE);
        DynamicPermissionSet.add(Manifest.permission.CALL_PHONE);
        DynamicPermissionSet.add(Manifest.permission.READ_CALL_LOG);
        DynamicPermissionSet.add(Manifest.permission.WRITE_CALL_LOG);
        DynamicPermissionSet.add(Manifest.permission.ADD_VOICEMAIL);
        DynamicPermissionSet.add(Manifest.permission.USE_SIP);
        DynamicPermissionSet.add(Manifest.permission.PROCESS_OUTGOING_CALLS);
        DynamicPermissionSet.add(Manifest.permission.BODY_SENSORS);
        DynamicPermissionSet.add(Manifest.permission.RECEIVE_SMS);
        DynamicPermissionSet.add(Manifest.permission.RECEIVE_WAP_PUSH);
        DynamicPermissionSet.add(Manifest.permission.RECEIVE_MMS);
        // not exposed as a constant in the public SDK
        DynamicPermissionSet.add("android.permission.READ_CELL_BROADCASTS");
        DynamicPermissionSet.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        DynamicPermissionSet.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * The class is used only through its static set, so no instances can be made from outside.
     */
    private DynamicPermissionUtils() {
    }
}
