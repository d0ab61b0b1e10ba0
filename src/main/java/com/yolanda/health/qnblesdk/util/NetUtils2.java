/*
 * Sends the SDK's two server requests, initialisation and device registration, over
 * HttpURLConnection. Each builder puts its fields in a map and logs them. postEncrypted then turns
 * the map into JSON, encrypts it with EncryptUtils, sends it as a plain-text POST body and returns
 * the response body as a string. Nothing here parses the response, so callers receive it verbatim.
 */
package com.yolanda.health.qnblesdk.util;

import com.kitnew.ble.utils.EncryptUtils;
import com.dravanex.qnble.utils.QNLogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NetUtils2 {

    // setting "qn.sdk.host" points the SDK at another server
    private static String BASE_URL = System.getProperty("qn.sdk.host", "https://sdk.scale-vendor.example/");

    public static String requestSdkInit(String appId) throws IOException {
        Map<String, Object> body = new HashMap<>();
        body.put("business_app_id", appId);
        // The SDK version sent is a fixed string, and the log line repeats it.
        body.put("current_sdk_version", "0.1.0");
        QNLogUtils.companyLog("QNNetUtils", "请求参数:", appId + ";" + "0.1.0");

        String url = buildUrl("/open_api/sdk/init");
        return postEncrypted(url, body);
    }

    public static String requestDeviceRegister(String appId, String mac, String internalModel) throws IOException {
        Map<String, Object> body = new HashMap<>();
        body.put("appid", appId);
        body.put("mac", mac);
        body.put("internal_model", internalModel);
        QNLogUtils.companyLog("QNNetUtils", "请求参数:", appId + ";" + mac + ";" + internalModel);

        String url = buildUrl("/open_api/sdk/register_device");
        return postEncrypted(url, body);
    }

    /**
     * Connect and read each time out after 5 seconds. Exceptions are printed and rethrown
     * unchanged, and an HTTP error status surfaces as an IOException from getInputStream.
     */
    public static String postEncrypted(String urlString, Map<String, Object> params) throws IOException {
        try {
            URL url = new URL(urlString);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-type", "text/plain");
            //convert params to String

            OutputStream out = conn.getOutputStream();
            // The encrypted text is logged, then written as UTF-8.
            String data = encryptParams(params);
            QNLogUtils.log("QNNetUtils", "请求参数加密:", data);
            out.write(data.getBytes("UTF-8"));
            out.flush();
            out.close();

            InputStream in = conn.getInputStream();

            byte[] buf = readAllBytes(in);

            String result = new String(buf, "UTF-8");
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Entries with null values are dropped and the rest are stringified. Example: {mac=null,
     * appid=7} becomes {"appid":"7"} before encryption. Key order follows HashMap iteration, and
     * keys must be Strings or the cast fails.
     */
    static String encryptParams(Map<String, Object> params) {
        JSONObject data = new JSONObject();
        Iterator it = params.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            if (entry.getValue() != null) {
                try {
                    data.put((String) entry.getKey(), entry.getValue().toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return EncryptUtils.encrypt(data.toString());
    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1, then closes both streams, so
     * the caller's stream is closed on return.
     */
    static byte[] readAllBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        final int bufLen = 1024;
        byte[] buf = new byte[bufLen];
        int readLen;

        while ((readLen = inputStream.read(buf, 0, bufLen)) != -1)
            outputStream.write(buf, 0, readLen);

        byte[] result = outputStream.toByteArray();
        outputStream.close();
        inputStream.close();
        return result;
    }

    /**
     * Plain concatenation: the configured host and each path's leading slash are joined as they
     * are, with no slash handling.
     */
    private static String buildUrl(String path) {
        return BASE_URL + path;
    }

}
