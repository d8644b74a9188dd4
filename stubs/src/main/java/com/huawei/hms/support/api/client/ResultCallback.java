/*
 * Stand-in for com.huawei.hms.support.api.client.ResultCallback of Huawei HMS 2.x (served only by Huawei's own
 * repository): receives the result of a PendingResult.
 */
package com.huawei.hms.support.api.client;

public interface ResultCallback<R> {
    void onResult(R result);
}
