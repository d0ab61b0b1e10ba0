/*
 * Stand-in for the healthpay payment SDK's HPayApi (com.healthpay.payment.hpaysdk). A billing host: no
 * payment channel is open here, so every request answers that none is available (unpaid).
 */
package com.healthpay.payment.hpaysdk;

import android.content.Context;

import com.healthpay.payment.hpaysdk.interfaces.HPayResultGetChannelListener;

public class HPayApi {
    /** The answer code for "no payment channel available". */
    public static final String CODE_NO_CHANNEL = "-1";

    private final String appId;
    private final String payPlateFormUrl;

    HPayApi(String appId, String payPlateFormUrl) {
        this.appId = appId;
        this.payPlateFormUrl = payPlateFormUrl;
    }

    public void getOpenChannel(Context context, String merchantId, String orderInfo, HPayResultGetChannelListener listener) {
        listener.result(CODE_NO_CHANNEL, "no payment channel available");
    }
}
