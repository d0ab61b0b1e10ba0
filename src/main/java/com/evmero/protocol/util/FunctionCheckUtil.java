/*
 * Checks whether the connected device supports a feature before the app uses it. Each public check
 * method reads one support flag from the VpSpGetUtil given to the constructor and returns that
 * flag unchanged. When the flag is false, the method first writes an error log naming the feature
 * and shows a short toast through the stored Context. Nothing is cached, so every call reads the
 * flag again and every false result shows another toast. Because the toast is shown inside the
 * check, these methods should be called from a thread that can show a Toast, normally the main
 * thread.
 */
package com.evmero.protocol.util;

import android.content.Context;
import android.widget.Toast;

import com.evmero.protocol.shareprence.VpSpGetUtil;

/**
 * 快速过滤设备不支持的功能，不支持时记录日志并提示
 */
public class FunctionCheckUtil {
    /**
     * Source of every support flag. All check methods read it, so a null value here makes every
     * check throw.
     */
    private VpSpGetUtil vpSpGetUtil;
    /**
     * Used only to build the unsupported-feature toast, and kept for the whole life of the
     * instance.
     */
    private Context mContext;

    /**
     * Both arguments are stored as given, with no null check. The checks depend on vpSpGetUtil,
     * and the toast depends on context.
     */
    public FunctionCheckUtil(VpSpGetUtil vpSpGetUtil, Context context) {
        this.vpSpGetUtil = vpSpGetUtil;
        mContext = context;
    }

    /**
     * Every check below follows this pattern: read the flag, and on false log the feature name and
     * toast before returning. A true result therefore has no side effect, and a false result
     * always has two.
     */
    public boolean checkFindDevice() {
        boolean supportFindDevice = vpSpGetUtil.isSupportFindDevice();
        if (!supportFindDevice) {
            VPLogger.e("不支持此功能,FindDevice");
            toasteUnSupport();
        }
        return supportFindDevice;
    }

    /**
     * The text after the comma in each log message matches the suffix of the getter, which is how
     * a log line maps back to its check. Here a space follows the comma, unlike in the other
     * messages.
     */
    public boolean checkCheckWear() {
        boolean supportCheckWear = vpSpGetUtil.isSupportCheckWear();
        if (!supportCheckWear) {
            VPLogger.e("不支持此功能, CheckWear");
            toasteUnSupport();
        }
        return supportCheckWear;
    }

    /**
     * A caller that checks several features on a device lacking all of them gets one log line and
     * one toast per failed check. For example, calling checkBp and then checkSpo2h gives two of
     * each.
     */
    public boolean checkBp() {
        boolean supportBp = vpSpGetUtil.isSupportBp();
        if (!supportBp) {
            VPLogger.e("不支持此功能,Bp");
            toasteUnSupport();
        }
        return supportBp;
    }

    public boolean checkDrink() {
        boolean supportDrink = vpSpGetUtil.isSupportDrink();
        if (!supportDrink) {
            VPLogger.e("不支持此功能,Drink");
            toasteUnSupport();
        }
        return supportDrink;
    }

    public boolean checkLongseat() {
        boolean supportLongseat = vpSpGetUtil.isSupportLongseat();
        if (!supportLongseat) {
            VPLogger.e("不支持此功能,Longseat");
            toasteUnSupport();
        }
        return supportLongseat;
    }

    public boolean checkWechatSport() {
        boolean supportWechatSport = vpSpGetUtil.isSupportWechatSport();
        if (!supportWechatSport) {
            VPLogger.e("不支持此功能,WechatSport");
            toasteUnSupport();
        }
        return supportWechatSport;
    }

    public boolean checkCamera() {
        boolean supportCamera = vpSpGetUtil.isSupportCamera();
        if (!supportCamera) {
            VPLogger.e("不支持此功能,Camera");
            toasteUnSupport();
        }
        return supportCamera;
    }

    public boolean checkFtg() {
        boolean supportFtg = vpSpGetUtil.isSupportFtg();
        if (!supportFtg) {
            VPLogger.e("不支持此功能,Ftg");
            toasteUnSupport();
        }
        return supportFtg;
    }

    public boolean checkSpo2h() {
        boolean supportSpo2h = vpSpGetUtil.isSupportSpo2h();
        if (!supportSpo2h) {
            VPLogger.e("不支持此功能,Spo2h");
            toasteUnSupport();
        }
        return supportSpo2h;
    }

    public boolean checkHRV() {
        boolean supportHRV = vpSpGetUtil.isSupportHRV();
        if (!supportHRV) {
            VPLogger.e("不支持此功能,HRV");
            toasteUnSupport();
        }
        return supportHRV;
    }

    /**
     * Each method name keeps the spelling of the getter it calls, so renaming one means editing
     * both the check and its VpSpGetUtil call.
     */
    public boolean checkHeartwaring() {
        boolean supportHeartwaring = vpSpGetUtil.isSupportHeartwaring();
        if (!supportHeartwaring) {
            VPLogger.e("不支持此功能,Heartwaring");
            toasteUnSupport();
        }
        return supportHeartwaring;
    }

    public boolean checkNightturnSetting() {
        boolean supportNightturnSetting = vpSpGetUtil.isSupportNightturnSetting();
        if (!supportNightturnSetting) {
            VPLogger.e("不支持此功能,NightturnSetting");
            toasteUnSupport();
        }
        return supportNightturnSetting;
    }

    public boolean checkWomenSetting() {
        boolean supportWomenSetting = vpSpGetUtil.isSupportWomenSetting();
        if (!supportWomenSetting) {
            VPLogger.e("不支持此功能,WomenSetting");
            toasteUnSupport();
        }
        return supportWomenSetting;
    }

    public boolean checkScreenlight() {
        boolean supportScreenlight = vpSpGetUtil.isSupportScreenlight();
        if (!supportScreenlight) {
            VPLogger.e("不支持此功能,Screenlight");
            toasteUnSupport();
        }
        return supportScreenlight;
    }

    public boolean checkAngioAdjuster() {
        boolean supportAngioAdjuster = vpSpGetUtil.isSupportAngioAdjuster();
        if (!supportAngioAdjuster) {
            VPLogger.e("不支持此功能,AngioAdjuster");
            toasteUnSupport();
        }
        return supportAngioAdjuster;
    }

    public boolean checkMultiAlarm() {
        boolean supportMultiAlarm = vpSpGetUtil.isSupportMultiAlarm();
        if (!supportMultiAlarm) {
            VPLogger.e("不支持此功能,MultiAlarm");
            toasteUnSupport();
        }
        return supportMultiAlarm;
    }

    public boolean checkRate() {
        boolean supportRate = vpSpGetUtil.isSupportRate();
        if (!supportRate) {
            VPLogger.e("不支持此功能,Rate");
            toasteUnSupport();
        }
        return supportRate;
    }

    /**
     * This class only reads the flags and never writes them, so each answer is exactly what
     * VpSpGetUtil reports at call time.
     */
    public boolean checkCountdown() {
        boolean supportCountdown = vpSpGetUtil.isSupportCountdown();
        if (!supportCountdown) {
            VPLogger.e("不支持此功能,Countdown");
            toasteUnSupport();
        }
        return supportCountdown;
    }

    public boolean checkHid() {
        boolean supportHid = vpSpGetUtil.isSupportHid();
        if (!supportHid) {
            VPLogger.e("不支持此功能,Hid");
            toasteUnSupport();
        }
        return supportHid;
    }

    public boolean checkSportModel() {
        boolean supportSportModel = vpSpGetUtil.isSupportSportModel();
        if (!supportSportModel) {
            VPLogger.e("不支持此功能,SportModel");
            toasteUnSupport();
        }
        return supportSportModel;
    }

    public boolean checkScreenStyle() {
        boolean supportScreenStyle = vpSpGetUtil.isSupportScreenStyle();
        if (!supportScreenStyle) {
            VPLogger.e("不支持此功能,ScreenStyle");
            toasteUnSupport();
        }
        return supportScreenStyle;
    }

    public boolean checkBreath() {
        boolean supportBreath = vpSpGetUtil.isSupportBreath();
        if (!supportBreath) {
            VPLogger.e("不支持此功能,Breath");
            toasteUnSupport();
        }
        return supportBreath;
    }

    public boolean checkMetricsystem() {
        boolean supportMetricsystem = vpSpGetUtil.isSupportMetricsystem();
        if (!supportMetricsystem) {
            VPLogger.e("不支持此功能,Metricsystem");
            toasteUnSupport();
        }
        return supportMetricsystem;
    }

    public boolean checkFivemiuteHeart() {
        boolean supportFivemiuteHeart = vpSpGetUtil.isSupportFivemiuteHeart();
        if (!supportFivemiuteHeart) {
            VPLogger.e("不支持此功能,FivemiuteHeart");
            toasteUnSupport();
        }
        return supportFivemiuteHeart;
    }

    public boolean checkFivemiuteBp() {
        boolean supportFivemiuteBp = vpSpGetUtil.isSupportFivemiuteBp();
        if (!supportFivemiuteBp) {
            VPLogger.e("不支持此功能,FivemiuteBp");
            toasteUnSupport();
        }
        return supportFivemiuteBp;
    }

    public boolean checkSportOverRemain() {
        boolean supportSportOverRemain = vpSpGetUtil.isSupportSportOverRemain();
        if (!supportSportOverRemain) {
            VPLogger.e("不支持此功能,SportOverRemain");
            toasteUnSupport();
        }
        return supportSportOverRemain;
    }

    public boolean checkVoiceBpHeart() {
        boolean supportVoiceBpHeart = vpSpGetUtil.isSupportVoiceBpHeart();
        if (!supportVoiceBpHeart) {
            VPLogger.e("不支持此功能,VoiceBpHeart");
            toasteUnSupport();
        }
        return supportVoiceBpHeart;
    }

    public boolean checkFindPhoneUi() {
        boolean supportFindPhoneUi = vpSpGetUtil.isSupportFindPhoneUi();
        if (!supportFindPhoneUi) {
            VPLogger.e("不支持此功能,FindPhoneUi");
            toasteUnSupport();
        }
        return supportFindPhoneUi;
    }

    public boolean checkSecondsWatch() {
        boolean supportSecondsWatch = vpSpGetUtil.isSupportSecondsWatch();
        if (!supportSecondsWatch) {
            VPLogger.e("不支持此功能,SecondsWatch");
            toasteUnSupport();
        }
        return supportSecondsWatch;
    }

    /**
     * As with every check here, a false return only reports the result. The method does not stop
     * the caller from going on with the feature.
     */
    public boolean checkSpoh2LowRemain() {
        boolean supportSpoh2LowRemain = vpSpGetUtil.isSupportSpoh2LowRemain();
        if (!supportSpoh2LowRemain) {
            VPLogger.e("不支持此功能,Spoh2LowRemain");
            toasteUnSupport();
        }
        return supportSpoh2LowRemain;
    }

    public boolean checkSkin() {
        boolean supportSkin = vpSpGetUtil.isSupportSkin();
        if (!supportSkin) {
            VPLogger.e("不支持此功能,Skin");
            toasteUnSupport();
        }
        return supportSkin;
    }

    /**
     * Every check uses this for its failure case. The message is one fixed English string whatever
     * the feature, so the feature name appears only in the log. Toast.makeText needs a thread with
     * a Looper.
     */
    private void toasteUnSupport() {
        Toast.makeText(mContext, "This feature is not supported", Toast.LENGTH_SHORT).show();
    }
}
