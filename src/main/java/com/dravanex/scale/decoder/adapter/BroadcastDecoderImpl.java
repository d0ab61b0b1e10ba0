/*
 * Decodes broadcast frames of at least 31 bytes into live weights or final measurements, and for
 * one scale category sends the chosen unit back to the scale over a BLE advertisement. decode
 * reads flags, firmware versions, weight, impedance and a sequence number from fixed offsets. It
 * reports unit changes to the RealScaleInfoListener. On Lollipop and later, each frame also
 * triggers a fresh advertisement that carries the unit stored in the shared ScaleConfigManager
 * config. The advertising flag is shared by startAdvertise, stopAdvertise and the failure callback
 * from QNAdvertiseManager, so that repeated starts and stops stay consistent.
 */
package com.dravanex.scale.decoder.adapter;

import android.content.Context;
import android.os.Build;
import android.support.annotation.IntRange;

import com.dravanex.qnble.utils.QNLogUtils;
import com.dravanex.scale.config.RealScaleInfoListener;
import com.dravanex.scale.config.RealScaleInfoManager;
import com.dravanex.scale.config.ScaleConfigManager;
import com.dravanex.scale.decoder.AdvertiseStatusCallback;
import com.dravanex.scale.decoder.BaseDecoder;
import com.dravanex.scale.decoder.DecodeListener;
import com.dravanex.scale.decoder.utils.UnitTransform;
import com.dravanex.scale.measure.broadcast.QNAdvertiseManager;
import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.BleScaleConfig;
import com.dravanex.scale.model.BleUser;
import com.dravanex.scale.model.ScaleInfo;
import com.dravanex.scale.model.ScaleMeasuredBean;
import com.dravanex.scale.utils.ConvertUtils;

/**
 * Decodes the data a broadcast scale sends in its advertisements.
 */

public class BroadcastDecoderImpl extends BaseDecoder implements AdvertiseStatusCallback {

    private Context context;

    /**
     * Set from the result of the last advertise or stop call; it is not changed by the
     * advertisements that decode sends.
     */
    private boolean advertising;

    private ScaleInfo scaleInfo;

    /**
     * Starts at 0, so a first final frame whose sequence is 0 is taken as a repeat and skipped.
     */
    private int lastSequence;



    public BroadcastDecoderImpl(Context context, BleScale scale, BleUser user, DecodeListener decodeListener) {
        super(scale, user, decodeListener);
        this.context = context;
        scaleInfo = new ScaleInfo();
        scaleInfo.setScaleCategory(scale.getScaleCategory());

    }

    @Override
    public boolean setupUnit(int unit) {
        // only this scale category takes the unit over the advertisement
        if (bleScale.getScaleCategory() == 121) {
            BleScaleConfig config = ScaleConfigManager.getInstance().getScaleConfig();
            config.setScaleUnit(unit);
            ScaleConfigManager.getInstance().setScaleConfig(config);
            return startAdvertise(unit);
        }
        return false;
    }

    @Override
    public boolean setupLightTime(@IntRange(from = 10, to = 20) int lightTime) {
        return false;
    }

    @Override
    public void decode(byte[] value) {
        int oFlag;
        // The highest offset read is 30, so frames shorter than 31 bytes are ignored.
        if (value.length < 20 + 11) {
            return;
        }
        int number = value[20];

        // Byte 20 holds bit 0 as the final flag and bits 1–2 as the unit; for example 0x03 gives a
        // final reading with unit 1, and a unit field of 0 is also read as 1.
        oFlag = number & 0x01;
        oFlag = oFlag == 1 ? 1 : 0;
        int unit = number >> 1 & 0x03;
        unit = (unit == 0 ? 1 : unit);

        bleVersion = value[25];// ble固件版本
        scaleInfo.setBleVersion(bleVersion);
        scaleVersion = value[26];
        scaleInfo.setScaleVersion(scaleVersion);
        RealScaleInfoListener listener = RealScaleInfoManager.getInstance().getRealScaleInfoListener();
        if (listener != null && scaleInfo != null) {
            if (scaleInfo.getScaleUnit() != UnitTransform.broadcastToBle(unit)) {
                scaleInfo.setScaleUnit(UnitTransform.broadcastToBle(unit));
                listener.onScaleInfo(scaleInfo);
            }
        }
        // This re-advertising runs for every frame that passes the length check, including
        // repeated final frames, because it comes before the sequence check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BleScaleConfig config = ScaleConfigManager.getInstance().getScaleConfig();
            int unit2 = UnitTransform.bleToBroadcast(config.getScaleUnit());
            QNAdvertiseManager.getInstance(this).advertise(context, bleScale.getMac(), bleScale.getModelId(), unit2);
        }
        // Bytes 21 and 22 are passed high index first, the reverse of the order used for the
        // sequence in bytes 29 and 30.
        double weight = divide(ConvertUtils.bytes2Int(value[22], value[21]), 100.0);
        int state;
        if (oFlag == 1) {
            int sequence = ConvertUtils.bytes2Int(value[29], value[30]);
            // A repeated sequence returns before changeMeasureState, so a scale that resends its
            // final frame neither reports it twice nor moves the state again.
            if (lastSequence == sequence) {
                return;
            }
            lastSequence = sequence;

            int impedance = ConvertUtils.bytes2Int(value[24], value[23]);// 阻抗
            decodeListener.onGetData(buildMeasuredBean(buildScaleData(weight, System.currentTimeMillis(), impedance, 0, false), bleUser));
            // state after the final data
            state = 9;
        } else {
            decodeListener.onGetRealTimeWeight(weight, 0.0);
            // state while a weight is on the scale
            state = 6;
        }
        changeMeasureState(state);
    }

    @Override
    public void onStartSuccess() {

    }

    /**
     * A failed start goes through stopAdvertise, which calls stop only while the flag says
     * advertising and clears the flag when that stop succeeds.
     */
    @Override
    public void onStartFailure() {
        stopAdvertise();
    }

    /**
     * Returns false below Lollipop, and returns true at once while advertising, without re-sending
     * with the new unit; the unit is converted to broadcast coding before it is sent.
     */
    private boolean startAdvertise(int unit) {
        boolean status = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (advertising) {
                return true;
            }
            unit = UnitTransform.bleToBroadcast(unit);
            String mac = bleScale.getMac();
            String modelId = bleScale.getModelId();
            status = QNAdvertiseManager.getInstance(this).advertise(context, mac, modelId, unit);
            advertising = status;
            QNLogUtils.log("BroadcastDecoderImpl", "setupScaleConfig--advertise:" + status);
        }
        return status;
    }

    public boolean stopAdvertise() {
        boolean status = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (!advertising) {
                status = true;
                QNLogUtils.log("BroadcastDecoderImpl", "stopAdvertise时，已经不在发送广播");
                return status;
            }
            status = QNAdvertiseManager.getInstance(this).stop(context);
            // The flag stays true when stop fails, so a later call tries again; stopping when
            // nothing is advertising counts as success.
            advertising = !status;
            QNLogUtils.log("BroadcastDecoderImpl", "stopAdvertise:" + status);
        }
        return status;
    }

}
