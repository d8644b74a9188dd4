/*
 * Receives WeChat SDK payment callbacks and shows their outcome. onCreate builds an IWXAPI from
 * the configured app id and passes the launching intent to handleIntent, which calls onReq or
 * onResp on this activity. onNewIntent does the same when the running instance is reused. On a
 * type 5 response, errCode 0 sends an analytics event and notifies ClazzObservable. A result
 * dialog is then shown, and dismissing it finishes the activity and, on success, posts
 * FinishPayWindowEvent.
 */
package com.elrotro.appstore.en.wxapi;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.elrotro.appstore.en.R;
import com.elrotro.mgarden.MGardenApplication;
import com.elrotro.mgarden.bus.Bus;
import com.elrotro.mgarden.bus.FinishPayWindowEvent;
import com.elrotro.mgarden.stages.classes.ClazzObservable;
import com.elrotro.mgarden.ui.base.BaseActivity;
import com.elrotro.mgarden.ui.widget.PayResultDialog;
import com.elrotro.mgarden.utils.PreferencesUtils;
import com.elrotro.mgarden.utils.SystemUtils;
import com.elrotro.mgarden.utils.platform.Platform;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>微信支付对象入口Activity</p>
 */
public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept in a field because onNewIntent reuses it, so it must be set here before any later
        // intent arrives.
        api = WXAPIFactory.createWXAPI(this, SystemUtils.getWX_APP_ID(getApplicationContext()));
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent would still return the first intent, and the SDK would be
        // handed the old request again.
        setIntent(intent);
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        if (baseReq.getType() == 5) { // 微信支付
            showLoading("支付中···");
        }
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Runs for every response type, so a loading view opened by onReq is closed even when the
        // response is not a payment.
        hideLoading();
        if (baseResp.getType() == 5) { // 微信支付
            PayResp payResp = (PayResp) baseResp;
            if(payResp.errCode == 0){
                checkPay(payResp);
                Map<String,String> params = new HashMap<>() ;
                // Falls back to an empty string when no goods id was stored.
                params.put("goodsID", PreferencesUtils.getString(MGardenApplication.instance, "SP_CURRENT_PAY_GOODS_ID","")); // 商品ID
                params.put("type", "wxPay"); // 支付类型
                params.put("channel", Platform.get().getAppManager().getChannel()) ;
                MobclickAgent.onEvent(this, "kernel_pay_event", params); // 事件
            }
            // 弹出对应提示
            PayResultDialog dialog = new PayResultDialog(this);
            dialog.setButtonOk("确定");
            // Runs only after the user closes the dialog, so the activity stays open while the
            // result is shown; overridePendingTransition(0, 0) after finish drops the exit
            // animation.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                    if (baseResp.errCode == 0) {
                        Bus.post(new FinishPayWindowEvent());
                    }
                    overridePendingTransition(0, 0);
                }
            });
            if (baseResp.errCode == 0) {
                ClazzObservable.getInstance().notifyObservers(); // 支付成功后通知购买
            }
            // Message choice: errCode 0 gives pay_ok, -1 gives pay_error, and any other code (for
            // example -2) gives pay_cancel.
            dialog.show(getString(baseResp.errCode == 0 ? R.string.pay_ok : -1 == baseResp.errCode ? R.string.pay_error : R.string.pay_cancel), null, R.drawable.bg_recharge01);
        }
    }

    /**
     * 支付成功后取出预支付订单id
     */
    void checkPay(@NonNull PayResp payResp) {
        String prepayId = payResp.prepayId;
    }
}
