/*
 * Holds an access token with a lifetime in seconds and tells whether it has expired, counting from
 * when this object was created.
 */
package com.zalsarel.android.api.net.dto;

/**
 * authenticateClient 返回的客户端令牌；expiresIn 为有效秒数，从收到时算起。
 */
public class ClientInfo extends BaseObject {
    private static final long serialVersionUID = 1L;

    private String accessToken;
    private long expiresIn;
    private long createTime = System.currentTimeMillis();

    public String getAccessToken() {
        return accessToken;
    }

    public boolean isOutOfDate() {
        // Seconds become milliseconds: an expiresIn of 3600 expires 3,600,000 ms after createTime,
        // and 0 is expired at once.
        return System.currentTimeMillis() >= createTime + expiresIn * 1000;
    }
}
