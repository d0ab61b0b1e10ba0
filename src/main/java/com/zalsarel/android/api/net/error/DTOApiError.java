/*
 * Holds the code and message of a server error response.
 */
package com.zalsarel.android.api.net.error;

/**
 * 服务器返回的错误：{"error":{"code":1101,"message":"..."}}
 */
public class DTOApiError {
    private Integer code;
    private String message;

    /**
     * The code is boxed, so it is null when it was never set.
     */
    public Integer getCode() {
        return code;
    }
}
