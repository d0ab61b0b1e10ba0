/*
 * A read-only pair of a numeric id and a token string.
 */
package com.brarivik.base_module.http;

/**
 * 登录返回的用户：id 与 token
 */
public class ModelUser {

    private long id;
    private String token;

    public long getId() {
        return id;
    }

    public String getToken() {
        return token;
    }
}
