/*
 * Two static switches that translate unit codes between the scale and the broadcast numbering. On
 * either side, any code not listed falls back to kg.
 */
package com.dravanex.scale.decoder.utils;

import com.dravanex.scale.constant.BroadcastConst;

/**
 * 蓝牙秤单位（1 kg，2 lb，4 斤，8 st）与广播秤单位的转换。
 * 广播秤发来的单位是旧的编号（1 kg，2 lb，3 斤），手机广播给秤的单位用新的编号（0 kg，1 斤，2 lb，3 st）。
 */
public class UnitTransform {

    /**
     * Only lb and jin are matched, so every other value, kg included, returns 1.
     */
    public static int broadcastToBle(int unit) {
        switch (unit) {
            case BroadcastConst.UNIT_LB_BROADCAST:
                return 2;
            case BroadcastConst.UNIT_JIN_BROADCAST:
                return 4;
            default:
                return 1;
        }
    }

    /**
     * Maps 2, 4 and 8; a 1 or any unknown code gives the kg value.
     */
    public static int bleToBroadcast(int unit) {
        switch (unit) {
            case 2:
                return BroadcastConst.UNIT_LB_BROADCAST_NEW;
            case 4:
                return BroadcastConst.UNIT_JIN_BROADCAST_NEW;
            case 8:
                return BroadcastConst.UNIT_ST_BROADCAST_NEW;
            default:
                return BroadcastConst.UNIT_KG_BROADCAST_NEW;
        }
    }
}
