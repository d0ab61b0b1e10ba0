/*
 * Turns numeric flag values from scale advertisements into text. User-facing flags use string
 * resources, and the rest use fixed English words. Multi-bit flags are compared against hex
 * literals whose digits spell out the bits, so the bit string "011" is matched as 0x011, not as 3.
 * Every switch or test has a fallback branch, so each method returns some text for any input.
 */
package com.zalsarel.lib.core.scan.parser;

import android.content.Context;

import com.zalsarel.android.api.R;

/**
 * 把广播中的标志位翻译成文字。标志位是按十六进制读出的二进制位串：
 * 三位的 "011" 读作 0x011。显示给用户的（带Context的）取字符串资源，其余的用于调试输出。
 */
public class FlagTranslator {

    public static String transWifiFlag(Context context, int flag) {
        switch (flag) {
        case 0x000:
            return context.getString(R.string.mo_wifi_flag_timeout);
        case 0x001:
            return context.getString(R.string.mo_wifi_flag_connecting_router);
        case 0x010:
            return context.getString(R.string.mo_wifi_flag_connecting_server);
        case 0x111:
            return context.getString(R.string.mo_wifi_flag_success);
        default:
            // Unknown values show their hex digits in the failure text, so 0x100 appears as "100".
            return context.getString(R.string.mo_wifi_flag_failed, Integer.toHexString(flag));
        }
    }

    public static String transFreshFlag(Context context, int flag) {
        switch (flag) {
        case 0x000:
            return context.getString(R.string.mo_display_flag_timeout);
        case 0x011:
            return context.getString(R.string.mo_display_flag_failed);
        case 0x111:
            return context.getString(R.string.mo_display_flag_success);
        // Any value other than the three listed, for example 0x001 or 0x101, reads as still
        // updating.
        default:
            return context.getString(R.string.mo_display_flag_updating);
        }
    }

    /** 两位的升级标志：00 无升级，01 升级中，10 升级成功，11 升级失败 */
    public static String transUpgradeFlag(Context context, int flag) {
        switch (flag) {
        case 0x00:
            return context.getString(R.string.mo_upgrade_flag_none);
        case 0x01:
            return context.getString(R.string.mo_upgrade_flag_upgrading);
        case 0x10:
            return context.getString(R.string.mo_upgrade_flag_success);
        // 0x11 and every unlisted value, such as 0x02, read as failed.
        default:
            return context.getString(R.string.mo_upgrade_flag_failed);
        }
    }

    /**
     * WiFi upgrade flags use the same two-bit codes as transUpgradeFlag.
     */
    public static String transWifiUpgradeFlag(Context context, int flag) {
        return transUpgradeFlag(context, flag);
    }

    /** 三位的蓝牙升级标志：000 无升级，111 升级成功，其余为升级中 */
    public static String transBLEUpgradeFlag(Context context, int flag) {
        if (flag == 0x000) {
            return context.getString(R.string.mo_upgrade_flag_none);
        }
        // Anything between none and success, such as 0x011, reads as upgrading.
        return context.getString(flag == 0x111 ? R.string.mo_upgrade_flag_success : R.string.mo_upgrade_flag_upgrading);
    }

    /**
     * This and the following single-bit helpers test only one value, so any other input, including
     * 2 or -1, gets the opposite text.
     */
    public static String transScalePairFlag(int flag) {
        return flag == 1 ? "paired" : "not paired";
    }

    public static String transScaleConnectFlag(int flag) {
        // Here 0 means connectable, which is the reverse of the pair and record flags, where 1 is
        // the set state.
        return flag == 0 ? "connectable" : "not connectable";
    }

    public static String transScaleRecordFlag(int flag) {
        return flag == 1 ? "has records" : "no records";
    }

    public static String transScaleWeightFlag(int flag) {
        return flag == 1 ? "weighing" : "idle";
    }

    public static String transScaleModeFlag(int flag) {
        // 0 is normal mode, and any nonzero value is safe mode.
        return flag == 0 ? "normal mode" : "safe mode";
    }

    public static String transScaleLockedFlag(int flag) {
        return flag == 1 ? "locked" : "not locked";
    }

    public static String transScaleImpFlag(int flag) {
        return flag == 1 ? "impedance measured" : "no impedance";
    }

    public static String transScaleChargeProgressFlag(int flag) {
        return flag == 1 ? "charge full" : "charge not full";
    }

    public static String transScaleChargePlugedFlag(int flag) {
        return flag == 1 ? "charger plugged" : "charger unplugged";
    }

    /** 两位的充电状态：00 未充电，01 充电中，10 已充满，11 充电异常 */
    public static String transScaleChargeStateFlag(int flag) {
        switch (flag) {
        case 0x00:
            return "not charging";
        case 0x01:
            return "charging";
        case 0x10:
            return "charged";
        // This covers 0x11 and any unlisted value.
        default:
            return "charge error";
        }
    }
}
