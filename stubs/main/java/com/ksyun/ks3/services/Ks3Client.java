/*
 * A put or get first posts onTaskStart, then runs the transfer on a new thread and posts a
 * percentage progress update after each chunk. It then posts either onTaskSuccess for a 2xx status
 * or onTaskFailure, and always posts onTaskFinish last. All of these go to a handler on the
 * calling thread's looper, or on the main looper if that thread has none. A failure carries the
 * HTTP status and error body, or status 0 and the exception text when an IOException ends the
 * transfer. URLs are built from the endpoint, so a request made before setEndpoint ends in that
 * status-0 failure.
 */
package com.ksyun.ks3.services;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ksyun.ks3.exception.Ks3Error;
import com.ksyun.ks3.model.Ks3Object;
import com.ksyun.ks3.model.request.GetObjectRequest;
import com.ksyun.ks3.model.request.PutObjectRequest;
import com.ksyun.ks3.model.result.GetObjectResult;
import com.ksyun.ks3.services.handler.GetObjectResponseHandler;
import com.ksyun.ks3.services.handler.PutObjectResponseHandler;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Kingsoft KS3 Android SDK's Ks3Client (not served by a registry): puts and gets
 * objects over HTTP at {endpoint}/{bucket}/{key} (user metadata as x-kss-meta-* headers), on a
 * background thread, with the handler's callbacks on the caller's looper.
 */
public class Ks3Client {

    private String endpoint;

    public Ks3Client(Context context) {
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint.endsWith("/") ? endpoint.substring(0, endpoint.length() - 1) : endpoint;
    }

    private URL url(String bucket, String key) throws IOException {
        return new URL(endpoint + "/" + bucket + "/" + key);
    }

    private static Handler callbackHandler() {
        Looper looper = Looper.myLooper();
        return new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    public void putObject(final PutObjectRequest request, final PutObjectResponseHandler handler) {
        final Handler callback = callbackHandler();
        callback.post(handler::onTaskStart);
        new Thread(() -> {
            HttpURLConnection connection = null;
            try {
                File file = request.getFile();
                connection = (HttpURLConnection) url(request.getBucketName(), request.getKey()).openConnection();
                connection.setRequestMethod("PUT");
                connection.setDoOutput(true);
                connection.setFixedLengthStreamingMode(file.length());
                for (Map.Entry<String, String> meta : request.getObjectMeta().getUserMeta().entrySet()) {
                    connection.setRequestProperty("x-kss-meta-" + meta.getKey(), meta.getValue());
                }
                long sent = 0;
                try (InputStream in = new FileInputStream(file); OutputStream out = connection.getOutputStream()) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                        sent += n;
                        final double progress = file.length() == 0 ? 100 : sent * 100.0 / file.length();
                        callback.post(() -> handler.onTaskProgress(progress));
                    }
                }
                final int status = connection.getResponseCode();
                final Header[] headers = headers(connection);
                if (status / 100 == 2) {
                    callback.post(() -> handler.onTaskSuccess(status, headers));
                } else {
                    final String body = read(connection.getErrorStream());
                    callback.post(() -> handler.onTaskFailure(status, new Ks3Error(status, body), headers, body, null));
                }
            } catch (final IOException e) {
                callback.post(() -> handler.onTaskFailure(0, new Ks3Error(0, e.toString()), new Header[0], null, e));
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
                callback.post(handler::onTaskFinish);
            }
        }, "Ks3Client-put").start();
    }

    public void getObject(final GetObjectRequest request, final GetObjectResponseHandler handler) {
        final Handler callback = callbackHandler();
        callback.post(handler::onTaskStart);
        new Thread(() -> {
            HttpURLConnection connection = null;
            final File file = handler.getFile();
            try {
                connection = (HttpURLConnection) url(request.getBucketName(), request.getKey()).openConnection();
                final int status = connection.getResponseCode();
                final Header[] headers = headers(connection);
                if (status / 100 == 2) {
                    file.getParentFile().mkdirs();
                    long length = connection.getContentLengthLong();
                    long got = 0;
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) > 0) {
                            out.write(buffer, 0, n);
                            got += n;
                            final double progress = length <= 0 ? 0 : got * 100.0 / length;
                            callback.post(() -> handler.onTaskProgress(progress));
                        }
                    }
                    final GetObjectResult result = new GetObjectResult(new Ks3Object(request.getBucketName(), request.getKey(), file));
                    callback.post(() -> handler.onTaskSuccess(status, headers, result));
                } else {
                    final String body = read(connection.getErrorStream());
                    callback.post(() -> handler.onTaskFailure(status, new Ks3Error(status, body), headers, null, file));
                }
            } catch (final IOException e) {
                callback.post(() -> handler.onTaskFailure(0, new Ks3Error(0, e.toString()), new Header[0], e, file));
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
                callback.post(handler::onTaskFinish);
            }
        }, "Ks3Client-get").start();
    }

    private static Header[] headers(HttpURLConnection connection) {
        List<Header> headers = new ArrayList<>();
        for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
            if (entry.getKey() != null) {
                for (String value : entry.getValue()) {
                    headers.add(new BasicHeader(entry.getKey(), value));
                }
            }
        }
        return headers.toArray(new Header[0]);
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
