/*
 * Wraps the KS3 SDK. Each call builds a fresh Ks3Client from SDKUtils.mContext, so that context
 * must be set first. Uploads and downloads share mBucketname, and results go to the caller's
 * handler.
 */
package com.brarivik.s_ecg_module.utils;

import com.brarivik.base_module.SDKUtils;
import com.ksyun.ks3.model.ObjectMetadata;
import com.ksyun.ks3.model.request.GetObjectRequest;
import com.ksyun.ks3.model.request.PutObjectRequest;
import com.ksyun.ks3.services.Ks3Client;
import com.ksyun.ks3.services.handler.GetObjectResponseHandler;
import com.ksyun.ks3.services.handler.PutObjectResponseHandler;

import java.io.File;
import java.util.Map;

/**
 * 心电文件的对象存储（KS3）：上传测量文件，下载报告波形文件。
 * 存储地址为设置 ecg.ks3.endpoint
 */
public class KS3Tools {

    public static final String ENDPOINT_PROPERTY = "ecg.ks3.endpoint";
    /**
     * Public and mutable; reassigning it redirects later uploads and downloads.
     */
    public static String mBucketname = "ecgdiag001";

    private static Ks3Client client() {
        Ks3Client client = new Ks3Client(SDKUtils.mContext);
        // The system property, when set, replaces the built-in endpoint. It is read on every call.
        client.setEndpoint(System.getProperty(ENDPOINT_PROPERTY, "http://ks3.ecg-files.example"));
        return client;
    }

    /**
     * 上传文件，mapForm 作为对象的自定义元数据
     */
    public static void uploadFileToKS(String filePath, String objectKey, PutObjectResponseHandler handler, Map<String, String> mapForm) {
        // The whole file at filePath is sent under objectKey.
        PutObjectRequest request = new PutObjectRequest(mBucketname, objectKey, new File(filePath));
        ObjectMetadata metadata = new ObjectMetadata();
        // With a null mapForm the object still gets an empty metadata block.
        if (mapForm != null) {
            for (Map.Entry<String, String> entry : mapForm.entrySet()) {
                metadata.addUserMeta(entry.getKey(), entry.getValue());
            }
        }
        request.setObjectMeta(metadata);
        client().putObject(request, handler);
    }

    /**
     * 下载文件到 handler 给定的文件
     */
    public static void downloadFile(String objectKey, GetObjectResponseHandler handler) {
        client().getObject(new GetObjectRequest(mBucketname, objectKey), handler);
    }
}
