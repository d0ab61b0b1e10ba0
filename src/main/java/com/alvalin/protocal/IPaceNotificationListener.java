/*
 * Receives events from the protocol layer once registered through
 * IPaceProtocal.setNofiticationListener: a msgpack Value, setting results, requests for a
 * password, auth or a legal notice, step auto-reports, storage sync, Wi-Fi, DFU, music and
 * factory-test results. Each callback returns void, so an implementation cannot hand a reply back
 * through it.
 */
package com.alvalin.protocal;

import com.alvalin.protocal.model.health.AutoUpdateData;

import org.msgpack.value.Value;

public interface IPaceNotificationListener {
    public void onNotification(Value value);
    public void onSettingsReturn(String setting, boolean isSet);
    public void onRequestPassword();
    public void onUserBondReturn(int type);
    public void onRequestWechatAuth(int type);
    public void onRequestFetchWechatPaymentCodes();
    public void onRequestPushWechatAuthState();
    public void onRequestWechatRelevancy(int type);
    public void onRequestOpenLegalNotice();
    public void onStepAutoReport(AutoUpdateData autoData);
    public void onStorageSyncResponse(IPaceProtocal.StoragySyncType type, int req);
    public void onWifiConnection(String apName, int authentication);
    public void onWifiConnectionError(int type);
    void onDFURespnse(int state);
    void onMusicDeleteReturn(int total);
    void onMusicRefreshResult(int result);
    public void onFactoryTestReturn(byte[] data);
}
