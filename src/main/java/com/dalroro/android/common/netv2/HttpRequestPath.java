package com.dalroro.android.common.netv2;

/**
 * One request: its tag (which call it is) and its full address.
 */
public class HttpRequestPath {

    /**
     * Lets dataLoadDone in a subclass tell its requests apart.
     */
    private final int requestTag;
    /**
     * The full address, used exactly as given.
     */
    private final String url;

    public HttpRequestPath(int requestTag, String url) {
        this.requestTag = requestTag;
        this.url = url;
    }

    public int getRequestTag() {
        return requestTag;
    }

    public String getUrl() {
        return url;
    }
}
