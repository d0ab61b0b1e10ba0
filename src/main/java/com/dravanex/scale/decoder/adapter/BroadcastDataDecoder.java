/*
 * Turns broadcast frames from a scale into either live weights or one final measurement each, and
 * tells the registered RealScaleInfoListener when the unit changes. decode reads a flag byte that
 * says whether the reading is final and which unit and device type the scale uses. It reads the
 * weight from bytes 5 and 6. Final frames go to onGetData with measure state 9, at most once per
 * value of the counter in byte 4. Other frames go to onGetRealTimeWeight with state 6. Setting the
 * unit or the light time is not supported, so both setup methods return false.
 */
package com.dravanex.scale.decoder.adapter;

import android.content.Context;
import android.support.annotation.IntRange;

import com.dravanex.scale.config.RealScaleInfoListener;
import com.dravanex.scale.config.RealScaleInfoManager;
import com.dravanex.scale.decoder.BaseDecoder;
import com.dravanex.scale.decoder.DecodeListener;
import com.dravanex.scale.decoder.utils.UnitTransform;
import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.BleUser;
import com.dravanex.scale.model.ScaleInfo;
import com.dravanex.scale.model.ScaleMeasuredBean;
import com.dravanex.scale.utils.ConvertUtils;

public class BroadcastDataDecoder extends BaseDecoder {
    public static final String TAG = "c";

    private Context context;

    private ScaleInfo scaleInfo;

    private int lastFrame;

    public BroadcastDataDecoder(Context context, BleScale scale, BleUser user, DecodeListener decodeListener) {
        super(scale, user, decodeListener);
        this.context = context;
        scaleInfo = new ScaleInfo();
        scaleInfo.setScaleCategory(scale.getScaleCategory());
    }

    @Override
    public boolean setupUnit(int unit) {
        return false;
    }

    @Override
    public boolean setupLightTime(@IntRange(from = 10, to = 20) int lightTime) {
        return false;
    }

    @Override
    public void decode(byte[] value) {
        // Frames under 17 bytes are dropped silently, with no callback and no change of state.
        if (value.length < 17) {
            return;
        }
        int id = value[7];
        // Byte 10 packs bit 0 as the final flag, bits 1–2 as the unit and bit 3 as the device
        // type; for example 0x05 gives a final reading with unit 2 and type 0, and 0x08 gives type
        // 1 with a unit field of 0.
        int status = value[10];

        scaleInfo.setBroadCastDeviceType((status & 8) >> 3);

        int unit = value[10] >> 1 & 0x03;
        // A unit field of 0 is treated as 1 before it is mapped through UnitTransform.
        unit = (unit == 0 ? 1 : unit);

        RealScaleInfoListener listener = RealScaleInfoManager.getInstance().getRealScaleInfoListener();
        // The unit is stored in scaleInfo only while a listener is registered, and the listener
        // hears only changes, so a run of frames in one unit causes a single callback.
        if (listener != null && scaleInfo != null) {
            if (scaleInfo.getScaleUnit() != UnitTransform.broadcastToBle(unit)) {
                scaleInfo.setScaleUnit(UnitTransform.broadcastToBle(unit));
                listener.onScaleInfo(scaleInfo);
            }
        }
        int oFlag = status & 0x01;
        oFlag = oFlag == 1 ? 1 : 0;

        double weight = divide(ConvertUtils.bytes2Int(value[5], value[6]), 100.0);

        if (oFlag == 1) {
            ScaleMeasuredBean scaleMeasuredBean = buildMeasuredBean(buildScaleData(weight, System.currentTimeMillis(), id, 0, false), bleUser);
            // report each frame only once
            if (lastFrame != value[4]) {
                decodeListener.onGetData(scaleMeasuredBean);
                changeMeasureState(9);
            }
            // The counter is recorded after every final frame, reported or not, and live frames
            // leave it untouched.
            lastFrame = value[4];
        } else {
            // Live frames are not deduplicated, so every one of them reaches the listener and sets
            // state 6 again.
            decodeListener.onGetRealTimeWeight(weight, 0.0);
            changeMeasureState(6);
        }
    }
}
