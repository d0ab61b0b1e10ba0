package com.ksyun.ks3.model.request;

import com.ksyun.ks3.model.ObjectMetadata;

import java.io.File;

/**
 * Stand-in for the KS3 SDK's PutObjectRequest (not served by a registry): a file to store under a
 * bucket and key, with its metadata.
 */
public class PutObjectRequest {

    private final String bucketName;
    private final String key;
    private final File file;
    private ObjectMetadata objectMeta = new ObjectMetadata();

    public PutObjectRequest(String bucketName, String key, File file) {
        this.bucketName = bucketName;
        this.key = key;
        this.file = file;
    }

    public void setObjectMeta(ObjectMetadata objectMeta) {
        this.objectMeta = objectMeta;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getKey() {
        return key;
    }

    public File getFile() {
        return file;
    }

    public ObjectMetadata getObjectMeta() {
        return objectMeta;
    }
}
