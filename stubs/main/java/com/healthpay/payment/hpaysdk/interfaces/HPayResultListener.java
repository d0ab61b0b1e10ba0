/*
 * Stand-in for the healthpay payment SDK's pay result listener (com.healthpay.payment.hpaysdk.interfaces).
 */
package com.healthpay.payment.hpaysdk.interfaces;

public interface HPayResultListener {
    /** errCode "1001" is a finished payment; any other code is not paid. */
    void result(String errCode, String errMsg);
}
