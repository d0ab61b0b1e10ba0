/*
 * Stand-in for the healthpay payment SDK's PayChannel (com.healthpay.payment.hpaysdk.model).
 */
package com.healthpay.payment.hpaysdk.model;

public class PayChannel {
    private String id;

    public String getId() {
        return id;
    }
}
