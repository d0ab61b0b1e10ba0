/*
 * Hooks a decoder uses to reach its host: separate write paths for BLE, model and scale data,
 * battery read and report, model-write and heart-rate notices, and a level request. isHoltek
 * decides where the time sync is sent.
 */
package com.dravanex.scale.decoder.wifi;

import com.dravanex.scale.decoder.DecodeListener;
import com.dravanex.scale.model.ScaleMeasuredBean;

public interface WifiDecoderCallback extends DecodeListener {

    void onWriteBleData(byte[] data);

    void getWriteScaleModel(String mac, String modeId);

    void writeScaleModelSuccess();

    void onWriteModelData(byte[] data);

    void onWriteScaleData(byte[] data);

    void onNeedSetFatAndBmiLevel(ScaleMeasuredBean bean);

    void onGetBatteryInfo(int battery);

    void readBattery();

    void isHeartRateScale(boolean isHeartRateScale);

    boolean isHoltek();
}
