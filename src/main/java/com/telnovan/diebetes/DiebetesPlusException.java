/*
 * Carries a DiebetesServiceExceptionCode along with the message, so callers see why the meter
 * operation failed.
 */
package com.telnovan.diebetes;

/**
 * 糖+血糖仪操作异常
 */
public class DiebetesPlusException extends Exception {
    private final DiebetesServiceExceptionCode code;

    public DiebetesPlusException(DiebetesServiceExceptionCode code, String message) {
        super(message);
        this.code = code;
    }

    public DiebetesPlusException(DiebetesServiceExceptionCode code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    /**
     * Prints as code: message, so the code shows in logs without the class name.
     */
    @Override
    public String toString() {
        return code + ": " + getMessage();
    }
}
