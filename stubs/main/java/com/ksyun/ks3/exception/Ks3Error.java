package com.ksyun.ks3.exception;

/**
 * Stand-in for the Kingsoft KS3 Android SDK's Ks3Error (not served by a registry): the error of a
 * failed request, its HTTP status and the store's message.
 */
public class Ks3Error {

    private final int errorCode;
    private final String errorMessage;

    public Ks3Error(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
