package com.kitnew.ble.utils;

/**
 * Stand-in for the scale vendor's com.kitnew.ble.utils.EncryptUtils (a closed library that encrypts the
 * SDK's licence file and its requests to the vendor's licence/registration server).
 * The vendor's cipher and key are not available here, so nothing can be encrypted or decrypted:
 * both calls answer null. The licence file and the server's replies are therefore always refused
 * (QNBleApi.initSdk reports an invalid init file) and the licence check stays in force.
 */
public class EncryptUtils {

    public static String encrypt(String text) {
        return null;
    }

    public static String decrypt(String text) {
        return null;
    }
}
