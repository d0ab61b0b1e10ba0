/*
 * Downloads one file over HTTP on a background thread and reports progress, cancel, error or
 * completion to a Listener on the main thread. start cancels any earlier download and spawns a
 * worker. The volatile thread field is the cancel token: release clears it, and the worker
 * compares it with itself after every read. Each result is posted through the main-thread Handler,
 * and the listener is read only when the post runs.
 */
package com.garmetor.wristband.dfu.file;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载到缓存目录的dfu子目录（文件名由{@link FileNameGenerator}生成），回调在主线程
 */
public class SimpleFileDownloader {

    /**
     * 网络或文件读写出错
     */
    public static final int ERROR_IO = 1001;
    /**
     * 服务器未返回HTTP 200
     */
    public static final int ERROR_HTTP = 1006;

    private final File directory;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private FileNameGenerator fileNameGenerator = new DefaultFileNameGenerator();
    private volatile Listener listener;
    private volatile Thread thread;

    public SimpleFileDownloader(Context context) {
        directory = new File(context.getCacheDir(), "dfu");
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void start(final String url) {
        // Cancelling first leaves only the new worker current; an earlier worker notices at its
        // next read and reports onCanceled.
        release();
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                download(url, Thread.currentThread());
            }
        });
        thread.start();
    }

    /**
     * 取消正在进行的下载
     */
    public void release() {
        Thread running = thread;
        // Clearing the field before interrupting makes the running worker's next identity check
        // fail, which ends its copy loop.
        thread = null;
        if (running != null) {
            running.interrupt();
        }
    }

    private void download(String url, final Thread self) {
        HttpURLConnection connection = null;
        final File file = new File(directory, fileNameGenerator.getFileName(url));
        try {
            // The result of mkdirs is not checked; if the directory can't be made, opening the
            // output stream throws and ERROR_IO is reported.
            directory.mkdirs();
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Five seconds to connect and five seconds for each read; a stall past either throws
            // an IOException, which is reported as ERROR_IO.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                notifyError(ERROR_HTTP);
                return;
            }
            // getContentLength returns -1 when the size is unknown, and then no progress is posted
            // at all.
            long total = connection.getContentLength();
            long count = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    // Cancellation is noticed only after a read returns, so a body that ends
                    // before any data is read still finishes with onCompleted.
                    if (thread != self) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) listener.onCanceled();
                            }
                        });
                        return;
                    }
                    out.write(buffer, 0, read);
                    count += read;
                    if (total > 0) {
                        // count and total are long, so count * 100 stays exact for large files;
                        // 8192 of 200000 bytes gives 4.
                        final int progress = (int) (count * 100 / total);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) listener.onProgress(progress);
                            }
                        });
                    }
                }
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) listener.onCompleted(file.getAbsolutePath());
                }
            });
        } catch (IOException e) {
            notifyError(ERROR_IO);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void notifyError(final int errorCode) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onError(errorCode);
            }
        });
    }

    public interface Listener {
        void onProgress(int progress);

        void onCanceled();

        void onError(int errorCode);

        void onCompleted(String file);
    }
}
