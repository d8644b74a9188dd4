/*
 * Handles the reply to the activation report. The "activate" preference is set to true only when
 * the HTTP status is a success and the parsed JSON result is 1. A transport error or non-success
 * code is just logged, and any other result changes nothing.
 */
package com.elrotro.mgarden.activate;

import com.alibaba.fastjson.JSON;
import com.elrotro.mgarden.MGardenApplication;
import com.elrotro.mgarden.bean.BResponceBean;
import com.elrotro.mgarden.utils.PreferencesUtils;
import com.orhanobut.logger.Logger;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 激活应答（后台进行，不打扰用户）：成功后记下 "activate"，以后启动不再报告；失败时下次启动再报告
 */
public class ActivateCallback implements Callback {

    @Override
    public void onFailure(Call call, IOException e) {
        Logger.w("激活失败：%s", e.getMessage());
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (!response.isSuccessful()) {
            Logger.w("激活失败：%s", response.code());
            response.close();
            return;
        }
        BResponceBean bean = JSON.parseObject(response.body().string(), BResponceBean.class);
        // Results 0, -1 or -2 leave the preference untouched, the same as a failure.
        if (bean.getResult() == 1) {
            PreferencesUtils.putBoolean(MGardenApplication.instance, "activate", true);
        }
    }
}
