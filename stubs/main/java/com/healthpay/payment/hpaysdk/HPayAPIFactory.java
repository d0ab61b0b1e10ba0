/*
 * Stand-in for the healthpay payment SDK (com.healthpay.payment.hpaysdk, a vendor SDK no registry serves).
 * A billing host: it is not rebuilt. Only the members the app calls.
 */
package com.healthpay.payment.hpaysdk;

public class HPayAPIFactory {
    public static HPayApi createHPayApi(String appId, String payPlateFormUrl) {
        return new HPayApi();
    }
}
