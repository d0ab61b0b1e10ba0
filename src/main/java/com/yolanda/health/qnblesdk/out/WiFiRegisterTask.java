/*
 * Registers a WiFi scale with the server as a background task and reports the outcome.
 * runInBackground takes appId, MAC and model as params 0 to 2, decrypts the server response and
 * treats the code "20000" as success. Any exception counts as failure. onPostExecuteTarget then
 * records the MAC, sets the shared static QNBleApi.lastStatus and passes that status to the
 * callback.
 */
package com.yolanda.health.qnblesdk.out;

import com.kitnew.ble.utils.EncryptUtils;
import com.yolanda.health.qnblesdk.constant.CheckStatus;
import com.yolanda.health.qnblesdk.listener.QNResultCallback;
import com.yolanda.health.qnblesdk.util.AppLogger;
import com.yolanda.health.qnblesdk.util.NetUtils2;
import com.yolanda.health.qnblesdk.util.WeakTargetTask;

import org.json.JSONObject;

import java.util.List;

/**
 * 在后台向服务器注册WiFi双模秤（参数：appId、MAC、内部型号）。服务器返回码 "20000" 为成功，
 * 成功的MAC记入已注册列表。
 */
class WiFiRegisterTask extends WeakTargetTask<String, Void, Boolean, QNBleApi> {

    private final QNResultCallback callback;
    private final List<String> registeredMacs;
    /**
     * Set in runInBackground and read in onPostExecuteTarget, so it depends on the background step
     * having run first.
     */
    private String mac;

    WiFiRegisterTask(QNBleApi api, QNResultCallback callback, List<String> registeredMacs) {
        super(api);
        this.callback = callback;
        this.registeredMacs = registeredMacs;
    }

    @Override
    protected Boolean runInBackground(QNBleApi api, String... params) {
        mac = params[1];
        try {
            String json = EncryptUtils.decrypt(NetUtils2.requestDeviceRegister(params[0], params[1], params[2]));
            // A reply that is not JSON or has no "code" key throws, and the catch turns that into
            // false.
            return "20000".equals(new JSONObject(json).getString("code"));
        } catch (Exception e) {
            AppLogger.logAndWrite("WiFiRegisterTask", "注册设备失败:" + e);
            return false;
        }
    }

    @Override
    protected void onPreExecuteTarget(QNBleApi api) {
    }

    @Override
    protected void onPostExecuteTarget(QNBleApi api, Boolean registered) {
        // A null result is handled the same way as false.
        if (Boolean.TRUE.equals(registered)) {
            // The list belongs to the caller and is changed in place here.
            registeredMacs.add(mac);
            QNBleApi.lastStatus = CheckStatus.OK;
        } else {
            QNBleApi.lastStatus = CheckStatus.ERROR_REGISTER_DEVICE;
        }
        callback.onResult(QNBleApi.lastStatus.getCode(), QNBleApi.lastStatus.getMsg());
    }
}
