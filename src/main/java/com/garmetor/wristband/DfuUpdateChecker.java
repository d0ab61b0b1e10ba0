/*
 * Asks a firmware server whether a newer firmware exists for the wristband that is currently
 * connected, and exposes the cached details of the last connected device. check() first requires a
 * connected device and a cached version string of exactly 64 characters. It then sends that
 * version as the hardwareInfo query parameter in a blocking HTTP GET and turns a valid JSON reply
 * into an UpdateVersionInfo, returning null on every failure path. All methods read from the same
 * device performer held by WristbandApplication.
 */
package com.garmetor.wristband;

import android.text.TextUtils;
import android.util.Log;

import com.garmetor.wristband.bean.UpdateVersionInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class DfuUpdateChecker {

    private static final String logTag = DfuUpdateChecker.class.getSimpleName();
    /**
     * 固件升级服务器地址的设置（系统属性），未设置时为默认服务器
     */
    public static final String SERVER_PROPERTY = "garmetor.firmware.server";

    /**
     * Only static methods are offered, so instances are not allowed.
     */
    private DfuUpdateChecker() {

    }

    /**
     * Check and get the new version firmware info.
     *
     * @return UpdateVersionInfo, null if there is no new version firmware or the check failed
     */
    public static UpdateVersionInfo check() {
        // Read once per call; it gates most error logs, but the rejected-payload log further down
        // is written regardless of it.
        boolean isDebug = WristbandApplication.isDebugEnable();
        // The cast requires the application's performer to be a WristbandDevice; the getters below
        // read the same object.
        WristbandDevice wristbandDevice = (WristbandDevice) WristbandApplication.getDevicePerformer();
        if (!wristbandDevice.isConnect()) {
            if (isDebug) {
                Log.e(logTag, "check error:there is none connected device");
            }
            return null;
        }

        String lastVersion = wristbandDevice.getLastConnectDeviceVersion();
        if (TextUtils.isEmpty(lastVersion)) {
            if (isDebug) {
                Log.e(logTag,"check error:last hardware version is empty");
            }
            return null;
        }
        // The cached version is sent verbatim to the server, so a 63- or 65-character value is
        // rejected here without any network traffic.
        if (lastVersion.length() != 64) {
            if (isDebug) {
                Log.e(logTag,"check error:last hardware version length is not 64.");
            }
            return null;
        }
        UpdateVersionInfo updateVersionInfo = null;
        HttpURLConnection connection = null;
        BufferedReader reader = null;
        try {
            // The base address comes from the SERVER_PROPERTY system property when it is set,
            // otherwise from the built-in default; openConnection does not contact the server yet.
            connection = (HttpURLConnection)
                    new URL(System.getProperty(SERVER_PROPERTY, "http://dl.firmware-updates.example:8380")
                            + "/open/updateVersionNew.action?hardwareInfo="+lastVersion)
                            .openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            // getResponseCode sends the request, so it can block for up to 5000 ms to connect plus
            // 5000 ms to read.
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                if (isDebug) {
                    Log.e(logTag,"check error:connection responseCode->"+code);
                }
                // Returning here still runs the finally block, so the connection is disconnected.
                return null;
            }
            StringBuilder sb = new StringBuilder();
            reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String line;
            // readLine drops line terminators; the joined lines are still valid JSON because JSON
            // ignores whitespace between tokens.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            // A body that is not a JSON object throws JSONException, which is caught below and
            // leaves the result null.
            JSONObject jsonObject = new JSONObject(sb.toString());
            // optInt yields 0 when "status" is missing, so a reply without it counts as a failure.
            int status = jsonObject.optInt("status");
            if (status == 1) {
                JSONObject versionObject = jsonObject.optJSONObject("object");
                if (versionObject == null) return null;
                String hardwareName = versionObject.optString("hardwareName");
                String hardwareUrl = versionObject.optString("hardwareUrl");
                String hardwareInfo = versionObject.optString("hardwareInfo");
                String note = versionObject.optString("note");
                // hardwareName and note may be empty strings, because optString returns "" for
                // missing keys; only the URL and the 64-character hardwareInfo are required.
                if (TextUtils.isEmpty(hardwareUrl) ||
                        TextUtils.isEmpty(hardwareInfo) ||
                        hardwareInfo.length() != 64) {
                    Log.e(logTag,"check error:" +
                            "hardwareName->"+hardwareName+"\n" +
                            "hardwareUrl->"+hardwareUrl+"\n" +
                            "hardwareInfo->"+hardwareInfo+"\n" +
                            "note->"+note);
                    return null;
                }
                updateVersionInfo = new UpdateVersionInfo();
                updateVersionInfo.setHardwareInfo(hardwareInfo);
                updateVersionInfo.setHardwareName(hardwareName);
                updateVersionInfo.setHardwareUrl(hardwareUrl);
                updateVersionInfo.setNote(note);
            } else if (isDebug) {
                int errCode = jsonObject.optInt("errCode");
                String msg = jsonObject.optString("msg");
                Log.e(logTag,"check error:" +
                        "connection errCode->"+errCode+"  msg->"+msg);
            }
        } catch (IOException e) {
            // I/O and parse errors are swallowed and only printed; the caller sees null.
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // The reader is closed before disconnect so that the response stream is released
            // first.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return updateVersionInfo;
    }

    /**
     * Get last connected device address.
     * Nullable
     *
     * @return device address
     */
    public static String getCacheLastConnectDeviceAddress() {
        // Unlike check(), no connection is required; this returns whatever the device has cached,
        // which may be null.
        WristbandDevice device = (WristbandDevice) WristbandApplication.getDevicePerformer();
        return device.getLastConnectDeviceAddress();
    }

    /**
     * Get last connected device name.
     * Nullable
     *
     * @return device name
     */
    public static String getCacheLastConnectDeviceName() {
        WristbandDevice device = (WristbandDevice) WristbandApplication.getDevicePerformer();
        return device.getLastConnectDeviceName();
    }

    /**
     * Get last connected device current firmware version.
     * Nullable
     *
     * @return firmware version
     */
    public static String getCacheLastConnectDeviceVersion() {
        WristbandDevice device = (WristbandDevice) WristbandApplication.getDevicePerformer();
        return device.getLastConnectDeviceVersion();
    }
}
