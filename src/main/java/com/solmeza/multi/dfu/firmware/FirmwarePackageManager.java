/*
 * Checks for and downloads firmware packages. checkNewVersion hands off to CheckNewVersionRequest.
 * downloadFirmwarePackage runs a blocking OkHttp call on the caller's thread, so it must not run
 * on Android's main thread. It streams the response body into a file and reports start, progress,
 * success or failure to the listener.
 */
package com.solmeza.multi.dfu.firmware;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class FirmwarePackageManager {

    /**
     * 查询服务器上是否有新版本
     */
    public static void checkNewVersion(CheckNewVersionPara para, final FirmwareListener.ICheckNewVersionListener listener) {
        CheckNewVersionRequest.check(para, listener);
    }

    public static void downloadFirmwarePackage(String url, String packageSavedFolder, String packageName, final FirmwareListener.IDownloadListener listener) {

        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder()
                .url(url)
                .build();

        try {

            // The folder and name are joined with the platform separator; for example "/data/fw"
            // and "a.bin" give "/data/fw/a.bin".
            String filePath = packageSavedFolder + File.separator + packageName;

            File file = new File(packageSavedFolder);
            // The mkdirs result is not checked; if the folder cannot be created, the
            // FileOutputStream below throws and the catch reports onFailed.
            if (!file.exists()) {
                file.mkdirs();
            }

            listener.onStart();
            // 下载固件
            Response response = client.newCall(request).execute();
            // Only HTTP status codes 200 to 299 count as success; any other status writes no file
            // and goes straight to onFailed.
            if (response.isSuccessful()) {

                ResponseBody responseBody = response.body();

                long total = responseBody.contentLength();

                long sum = 0L;

                InputStream is = responseBody.byteStream();
                FileOutputStream fos = new FileOutputStream(filePath);
                byte[] buf = new byte[512];
                int len = -1;
                while ((len = is.read(buf)) != -1) {
                    fos.write(buf, 0, len);
                    sum += len;
                    // The long product divided by a float gives a rounded percentage; with total
                    // 2048, the first 512-byte chunk gives 25, and after four chunks the result is
                    // 100.
                    int progress = Math.round(100L * sum / (total * 1.0F));
                    listener.onProgress(progress);
                }
                fos.close();
                listener.onSuccess();

            } else {
                listener.onFailed();
            }
        } catch (Exception e) {
            // Any exception, whether a bad URL, a network error or a file write error, ends in
            // onFailed after the stack trace is printed.
            e.printStackTrace();
            listener.onFailed();
        }
    }
}
