/*
 * Adds an info map to the common result fields: each key maps to a list of rows, each row a
 * string-to-string map.
 */
package com.elrotro.mgarden.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 学习进度应答：info 中 "cls"、"ch" 为课时、章节进度行的列表
 */
public class StudyLogResponseBean extends BResponceBean {
    private Map<String, ArrayList<HashMap<String, String>>> info;

    public Map<String, ArrayList<HashMap<String, String>>> getInfo() {
        return info;
    }

    public void setInfo(Map<String, ArrayList<HashMap<String, String>>> info) {
        this.info = info;
    }
}
