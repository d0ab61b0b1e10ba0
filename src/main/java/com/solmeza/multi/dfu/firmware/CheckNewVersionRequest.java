package com.solmeza.multi.dfu.firmware;

import android.net.Uri;

import com.solmeza.multi.dfu.utils.DFULog;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Asks the firmware server whether a newer package exists for the device. The server is the
 * setting "solmeza.firmware.server" (a base URL); the request is GET {server}/firmware/check with
 * the product id and the current version. It runs on the caller's thread, like the package
 * download.
 */
class CheckNewVersionRequest {

    static final String SERVER_PROPERTY = "solmeza.firmware.server";
    private static final String DEFAULT_SERVER = "http://127.0.0.1:8080";

    static void check(CheckNewVersionPara para, FirmwareListener.ICheckNewVersionListener listener) {
        // appendEncodedPath adds firmware/check after any path the base already has. The query
        // values are encoded.
        String url = Uri.parse(System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER)).buildUpon()
                .appendEncodedPath("firmware/check")
                .appendQueryParameter("productId", para.productId)
                .appendQueryParameter("fwVersion", para.fwVersion)
                .build().toString();
        CheckNewVersionResponse response = null;
        try {
            // execute() blocks, so this must not run on Android's main thread.
            Response httpResponse = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
            if (httpResponse.isSuccessful() && httpResponse.body() != null) {
                response = NewVersionInfoParser.parse(httpResponse.body().string());
            }
            httpResponse.close();
        } catch (Exception e) {
            // Failures are only logged here and end up as onCheckFailed below.
            DFULog.e(FirmwareConstants.LOG_TAG, "check new version failed: " + e);
        }
        // Each check calls the listener exactly once. A transport error, a non-2xx reply, a failed
        // parse or a nonzero code all count as failed.
        if (response == null || response.code != 0) {
            listener.onCheckFailed();
        } else if (response.data == null) {
            listener.onNoNewVersion();
        } else {
            listener.onHasNewVersion(response.data);
        }
    }
}
