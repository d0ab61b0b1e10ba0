/*
 * Stand-in for the healthpay payment SDK's HPayApi (com.healthpay.payment.hpaysdk). A billing host: no
 * payment channel is open here, so every request answers that none is available (unpaid).
 */
package com.healthpay.payment.hpaysdk;

import android.content.Context;

import com.healthpay.payment.hpaysdk.interfaces.HPayResultGetChannelListener;
import com.healthpay.payment.hpaysdk.interfaces.HPayResultListener;

public class HPayApi {
    /** The answer code for "no payment channel available". */
    public static final String CODE_NO_CHANNEL = "-1";

    HPayApi() {
    }

    /** A billing host: the payment is never made here (unpaid). */
    public void doPay(Context context, String channel, String orderInfo, HPayResultListener listener) {
        listener.result(CODE_NO_CHANNEL, "支付未完成");
    }

    public void getOpenChannel(Context context, String merchantId, String orderInfo, HPayResultGetChannelListener listener) {
        listener.result(CODE_NO_CHANNEL, "no payment channel available");
    }
}
