/*
 * Wraps one parsed DTOScaleManafactureV2 record and answers questions about it: whether the scale
 * accepts a connection, whether its weight is locked or still changing, and a multi-line debug
 * text of every flag and value. The record is attached once through wrap, and no method replaces
 * it, so each query reads the flags the parser set. A null record makes every method except
 * getManufacturer throw NullPointerException.
 */
package com.zalsarel.lib.core.scan.parser;

import android.content.Context;

import com.zalsarel.lib.core.scan.protocal.DTOScaleManafactureV2;

@Deprecated
public class ManufactureHandler {
    /**
     * Private so that instances come only from wrap, which sets the record straight after
     * construction.
     */
    private ManufactureHandler() {
    }

    /**
     * Stored by wrap as given, with no null check and no copy, so later changes to the record show
     * through this handler.
     */
    private DTOScaleManafactureV2 manufacturer;

    public static ManufactureHandler wrap(DTOScaleManafactureV2 manufacturer) {
        ManufactureHandler handler = new ManufactureHandler();
        handler.manufacturer = manufacturer;
        return handler;
    }

    public DTOScaleManafactureV2 getManufacturer() {
        return manufacturer;
    }

    /**
     * True only when the connect flag is exactly 0. In parserManufacturerFromAdvertisement that
     * flag is character 6 of the scale byte's 8-character binary string, which is bit value 0x02
     * of advertisement[1], so a scale byte with 0x02 set gives false.
     */
    public boolean isScaleConnectable() {
        return manufacturer.getScaleConnectFlag() == 0;
    }

    /**
     * Builds the text in a fixed order: three display flags, seven scale flags, power, the charge
     * group headed by the raw status text, then weight, impedance and MAC. Only the display flag
     * translations are given the Context.
     */
    public String toDisplayedDebugString(Context context) {
        StringBuffer sb = new StringBuffer();

        sb.append("Displayed Flag:");

        int wifiFlag = manufacturer.getDisplayWifiFlag();
        sb.append("\n\t\t==>wifiFlag:").append(wifiFlag).append(" --- ").append(FlagTranslator.transWifiFlag(context, wifiFlag));

        int upgradeFlag = manufacturer.getDisplayUpgradeFlag();
        sb.append("\n\t\t==>upgradeFlag:").append(upgradeFlag).append(" --- ").append(FlagTranslator.transUpgradeFlag(context, upgradeFlag));

        int freshFlag = manufacturer.getDisplayFreshFlag();
        sb.append("\n\t\t==>freshFlag:").append(freshFlag).append(" --- ").append(FlagTranslator.transFreshFlag(context, freshFlag));


        sb.append("\n\nScale Flag:");

        int pairFlag = manufacturer.getScalePairFlag();
        sb.append("\n\t\t==>pairFlag:").append(pairFlag).append(" --- ").append(FlagTranslator.transScalePairFlag(pairFlag));

        int connectFlag = manufacturer.getScaleConnectFlag();
        sb.append("\n\t\t==>connectFlag:").append(connectFlag).append(" --- ").append(FlagTranslator.transScaleConnectFlag(connectFlag));

        int recordFlag = manufacturer.getScaleRecordFlag();
        sb.append("\n\t\t==>recordFlag:").append(recordFlag).append(" --- ").append(FlagTranslator.transScaleRecordFlag(recordFlag));

        int weightFlag = manufacturer.getScaleWeightFlag();
        sb.append("\n\t\t==>weightFlag:").append(weightFlag).append(" --- ").append(FlagTranslator.transScaleWeightFlag(weightFlag));

        int modeFlag = manufacturer.getScaleModeFlag();
        sb.append("\n\t\t==>modeFlag:").append(modeFlag).append(" --- ").append(FlagTranslator.transScaleModeFlag(modeFlag));

        int lockedFlag = manufacturer.getScaleLockedFlag();
        sb.append("\n\t\t==>lockedFlag:").append(lockedFlag).append(" --- ").append(FlagTranslator.transScaleLockedFlag(lockedFlag));

        int impFlag = manufacturer.getScaleImpedianceFlag();
        sb.append("\n\t\t==>impFlag:").append(impFlag).append(" --- ").append(FlagTranslator.transScaleImpFlag(impFlag));

        int power = manufacturer.getScalePower();
        sb.append("\n\nScale Power==>: ").append(power);

        // scaleChargeStatus is the "0x.." text the parser builds from advertisement[8]. If it was
        // never set, string concatenation prints null here.
        sb.append("\n\nScale Charge status flag (" + manufacturer.scaleChargeStatus + "):");

        int chargeProgress = manufacturer.getScaleChargeProgress();
        sb.append("\n\t\t==>scaleChargeProgress:").append(chargeProgress).append(" --- ").append(FlagTranslator.transScaleChargeProgressFlag(chargeProgress));

        int chargePlugFlag = manufacturer.getScaleChargerPluged();
        sb.append("\n\t\t==>scaleChargerPluged:").append(chargePlugFlag).append(" --- ").append(FlagTranslator.transScaleChargePlugedFlag(chargePlugFlag));

        int chargeState = manufacturer.getScaleChargeState();
        sb.append("\n\t\t==>scaleChargeState:").append(chargeState).append(" --- ").append(FlagTranslator.transScaleChargeStateFlag(chargeState));

        byte reservedByte = manufacturer.getReservedByte();
        sb.append("\n\t\t==>reservedByte:").append(chargeState).append(" --- ").append("0x" + BinaryUtil.byteArrayToHexString(new byte[]{reservedByte}));

        double weight = manufacturer.getRealWeight();
        sb.append("\nScale Value==>: ").append(weight);

        double impendance = manufacturer.getRealImp();
        sb.append("\nImpediance Value==>: ").append(impendance);

        String mac = manufacturer.getMac();
        sb.append("\n\nMac Address: ").append(mac);

        return sb.toString();
    }

    /**
     * The locked flag comes from character 1 of the scale byte, which is bit value 0x40. Any value
     * other than 1 counts as unlocked.
     */
    public boolean isWeightLocked() {
        return manufacturer.getScaleLockedFlag() == 1;
    }

    /**
     * The weight flag is character 4 of the scale byte, which is bit value 0x08, so a scale byte
     * of 0x08 makes this true.
     */
    public boolean isWeighting() {
        // 此标志位表示秤上的体重是否仍在闪动（尚未稳定）
        return manufacturer.getScaleWeightFlag() == 1;
    }
}
