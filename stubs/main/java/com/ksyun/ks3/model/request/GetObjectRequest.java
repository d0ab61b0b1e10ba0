package com.ksyun.ks3.model.request;

/**
 * Stand-in for the KS3 SDK's GetObjectRequest (not served by a registry): the bucket and key to fetch.
 */
public class GetObjectRequest {

    private final String bucketName;
    private final String key;

    public GetObjectRequest(String bucketName, String key) {
        this.bucketName = bucketName;
        this.key = key;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getKey() {
        return key;
    }
}
