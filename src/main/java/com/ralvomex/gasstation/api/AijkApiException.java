/*
 * Checked exception that carries a string error code alongside the message, with an optional
 * cause; getCode returns the code.
 */
package com.ralvomex.gasstation.api;

/**
 * 健康检测机接口的错误：错误码（AijkApi.PARAMS_ERROR_CODE 等）和提示
 */
public class AijkApiException extends Exception {

    private final String code;

    public AijkApiException(String code, String message) {
        super(message);
        this.code = code;
    }

    public AijkApiException(String code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
