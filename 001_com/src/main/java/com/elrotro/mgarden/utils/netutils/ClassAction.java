/*
 * Builds the form parameters for three catalog requests and passes them to NetAction.doPost.
 * doPost adds the device fields, sends the request and parses the reply into the callback's result
 * type. Each path is the prefix plus an endpoint name, and no state is kept between calls.
 */
package com.elrotro.mgarden.utils.netutils;

import java.util.HashMap;
import java.util.Map;

public class ClassAction {
    private static String prefix = "myt_market/" + "clazzAction_";

    public static void getClassDirList(String uid, String token, NetAction.Callback<ClassResult.ClassTypeResult> cb) {
        Map<String, String> data = new HashMap<>();
        data.put("uid", uid);
        data.put("token", token);
        NetAction.doPost(prefix + "getClassDirList.do", data, cb);
    }

    /**
     * classType and currentPage are sent as decimal strings, so page 3 becomes "3". clazzRecord is
     * sent only when classDownloaded is non-null and non-empty; a null or empty value leaves the
     * key out entirely.
     */
    public static void getClassListByType(String uid, String token, int classType, int currentPage, String classDownloaded, NetAction.Callback<ClassResult.ClassListResult> cb) {
        Map<String, String> data = new HashMap<>();
        data.put("uid", uid);
        data.put("token", token);
        data.put("class_type",classType+"");
        data.put("currentPage", currentPage + "");
        if (classDownloaded != null && !classDownloaded.isEmpty()) {
            data.put("clazzRecord", classDownloaded);
        }
        NetAction.doPost(prefix + "getClassListByType.do", data, cb);
    }

    /**
     * Takes the same parameters as getClassListByType. Only the endpoint and the parsed result
     * type differ.
     */
    public static void getVideoClassListByType(String uid, String token, int classType, int currentPage, String classDownloaded, NetAction.Callback<ClassResult.VideoListResult> cb) {
        Map<String, String> data = new HashMap<>();
        data.put("uid", uid);
        data.put("token", token);
        data.put("class_type",classType+"");
        data.put("currentPage", currentPage + "");
        if (classDownloaded != null && !classDownloaded.isEmpty()) {
            data.put("clazzRecord", classDownloaded);
        }
        NetAction.doPost(prefix + "getVideoClassListByType.do", data, cb);
    }
}
