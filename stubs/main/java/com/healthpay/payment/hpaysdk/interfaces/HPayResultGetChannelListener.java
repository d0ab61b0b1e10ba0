/*
 * Stand-in for the healthpay payment SDK's channel listener (com.healthpay.payment.hpaysdk.interfaces).
 */
package com.healthpay.payment.hpaysdk.interfaces;

import com.healthpay.payment.hpaysdk.model.PayChannel;

import java.util.List;

public interface HPayResultGetChannelListener {
    void result(String code, String message);

    void result(String code, List<PayChannel> channels);
}
