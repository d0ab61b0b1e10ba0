/*
 * Decodes frames from a food scale and passes the unit, device type, kcal flag, top flag and raw
 * weight to a DecoderCallback, not to the measurement listener. All flags come from byte 10: bits
 * 1–3 give the unit, bit 4 the device type, bit 5 kcal and bit 6 top. The weight is read from
 * bytes 5 and 6 and forwarded unscaled. Unit and light time setup are not supported.
 */
package com.dravanex.scale.decoder.adapter;

import android.content.Context;
import android.support.annotation.IntRange;

import com.dravanex.scale.config.RealScaleInfoListener;
import com.dravanex.scale.config.RealScaleInfoManager;
import com.dravanex.scale.decoder.BaseDecoder;
import com.dravanex.scale.decoder.DecoderCallback;
import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.BleUser;
import com.dravanex.scale.model.ScaleInfo;
import com.dravanex.scale.utils.ConvertUtils;

public class FoodScaleDecoder extends BaseDecoder {
    public static final String TAG = "b";

    private Context context;
    private DecoderCallback callback;
    private ScaleInfo scaleInfo;

    public FoodScaleDecoder(Context context, BleScale scale, BleUser user, DecoderCallback callback) {
        super(scale, user, callback);
        this.context = context;
        scaleInfo = new ScaleInfo();
        scaleInfo.setScaleCategory(scale.getScaleCategory());
        this.callback = callback;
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
        if (value.length < 17) {
            return;
        }
        int status = value[10];

        scaleInfo.setBroadCastDeviceType((status >> 4) & 0x01);

        // A 3-bit unit field is stored as read, without the UnitTransform mapping used by the
        // other broadcast decoders, and 0 becomes 1; for example status 0x36 gives unit 3, device
        // type 1, kcal true and top false.
        int unit = status >> 1 & 0x07;
        unit = (unit == 0 ? 1 : unit);

        RealScaleInfoListener listener = RealScaleInfoManager.getInstance().getRealScaleInfoListener();
        // scaleInfo keeps the unit only while a listener is registered, and the listener is called
        // only when the unit changes.
        if (listener != null && scaleInfo != null) {
            if (scaleInfo.getScaleUnit() != unit) {
                scaleInfo.setScaleUnit(unit);
                listener.onScaleInfo(scaleInfo);
            }
        }
        double weight = ConvertUtils.bytes2Int(value[5], value[6]);
        boolean kcal = ((status >> 5) & 0x01) == 1;
        boolean top = ((status >> 6) & 0x01) == 1;

        // The food data is sent for every frame of 17 bytes or more; nothing is deduplicated and
        // no measure state is set.
        callback.getFoodScaleData(kcal, top, weight);
    }
}
