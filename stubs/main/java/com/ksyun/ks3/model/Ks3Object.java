package com.ksyun.ks3.model;

import java.io.File;

/**
 * Stand-in for the KS3 SDK's Ks3Object (not served by a registry): a downloaded object and the
 * local file that holds it.
 */
public class Ks3Object {

    private final String bucketName;
    private final String key;
    private final File file;

    public Ks3Object(String bucketName, String key, File file) {
        this.bucketName = bucketName;
        this.key = key;
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
