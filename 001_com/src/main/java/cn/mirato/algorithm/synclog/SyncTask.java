/*
 * Runnable contract for sync jobs: getData() returns lists of string maps keyed by name, and
 * sync() runs the sync.
 */
package cn.mirato.algorithm.synclog;

import java.util.ArrayList;
import java.util.Map;

public interface SyncTask extends Runnable {
    Map<String, ArrayList<Map<String,String>>> getData();
    void sync();
}
