package com.elrotro.mgarden.activate;

import com.elrotro.mgarden.MGardenApplication;
import com.elrotro.mgarden.bean.BResponceBean;
import com.elrotro.mgarden.network.TextResponceCallback;
import com.elrotro.mgarden.utils.PreferencesUtils;

/**
 * 激活应答：成功后记下 "activate"，以后启动不再报告
 */
public class ActivateCallback extends TextResponceCallback<BResponceBean> {

    public ActivateCallback() {
        super(BResponceBean.class);
    }

    @Override
    public void onResponse(BResponceBean bean) {
        if (bean.getResult() == 1) {
            PreferencesUtils.putBoolean(MGardenApplication.instance, "activate", true);
        }
    }
}
