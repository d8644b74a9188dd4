/*
 * Stand-in for com.tencent.mm.sdk.modelpay.PayResp of the old WeChat SDK (libammsdk, not on Maven Central):
 * WeChat's answer to a payment (type 5) for the prepaid order prepayId.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
    public static final int TYPE = 5;

    public String prepayId;

    @Override
    public int getType() {
        return TYPE;
    }
}
