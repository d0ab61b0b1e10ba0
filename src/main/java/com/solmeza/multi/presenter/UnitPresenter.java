/*
 * Builds the unit settings (measurement mode, distance, stride, temperature, week start, weight,
 * language and time format), stores them as JSON under Unit_KEY, and can send them to the device.
 * setDefaultUnit, setUnit() and both setUint overloads all lead into setUnit(Units, boolean). That
 * method copies the chosen fields, makes mode and dist agree based on the stored FunctionInfos,
 * picks the time mode, saves the result and then sends it if asked. getLanguage turns the stored
 * language or the phone locale into the numeric code the settings carry.
 */
package com.solmeza.multi.presenter;

import android.text.TextUtils;
import android.text.format.DateFormat;

import com.solmeza.multi.config.Constants;
import com.solmeza.multi.nativedatabase.FunctionInfos;
import com.solmeza.multi.nativedatabase.Units;
import com.solmeza.multi.nativeprotocol.ProtocolEvt;
import com.solmeza.multi.nativeprotocol.ProtocolUtils;
import com.solmeza.multi.share.BleSharedPreferences;
import com.solmeza.multi.util.GsonUtil;
import com.solmeza.multi.util.SPUtils;

import java.util.Locale;

public class UnitPresenter extends BasePresenter {
    public static final String Unit_KEY = "Unit_KEY";

    /**
     * Reflects the phone's 12/24-hour system setting, which is mapped to timeMode 1 for 24-hour
     * and 2 for 12-hour.
     */
    public boolean is24HourFormat() {
        return DateFormat.is24HourFormat(context);
    }

    public void setDefaultUnit() {
        Units temp = TextUtils.isEmpty(getUnitSpUtils()) ? null : getUnits();
        // These locale defaults apply when no units are stored or Gson returns null for the
        // stored JSON.
        if (temp == null) {
            temp = new Units();
            // Only the language part of the locale is checked, so any Chinese variant counts as
            // Chinese. Chinese gets code 1 for mode, language and distance plus Celsius; every
            // other locale gets 2 and Fahrenheit, and both get stride 75.
            boolean isZh = Locale.getDefault().getLanguage().equals("zh");
            temp.mode = isZh ? 1 : 2;
            temp.stride = 75;
            // 制定语言;
            temp.language = isZh ? 1 : 2;
            // 制定温度单位模式公/英制;
            temp.temp = isZh ? Constants.TEMP_C : Constants.TEMP_F;
            // 制定距离单位模式公/英制;
            temp.dist = isZh ? 1 : 2;
        }
        // The language set above is replaced inside setUnit, which always takes language from
        // getLanguage.
        setUnit(temp, true);
    }

    public int setUnit() {
        return setUnit(ProtocolUtils.getInstance().getUnits(), true);
    }

    /**
     * Settings of units.
     *
     * @param mode Unit system mode 1:Metric units;2:Imperial units;
     * @param stride Your stride
     * @param temp can ignore
     * @param language can ignore
     */
    public int setUint(int mode, int stride, int temp, int language) {
        // The one mode value drives both mode and dist; language comes from getLanguage and time
        // mode from the phone setting.
        Units userSetting = new Units();

        userSetting.setMode(mode);
        userSetting.setDist(mode);
        userSetting.setStride(stride);
        userSetting.setLanguage(getLanguage());
        userSetting.setTimeMode(is24HourFormat() ? 1 : 2);
        return setUnit(userSetting, true);
    }

    @Deprecated
    public int setUint(int mode) {
        Units userSetting = new Units();

        userSetting.setMode(mode);
        userSetting.setDist(mode);
        userSetting.setTimeMode(is24HourFormat() ? 1 : 2);
        userSetting.setLanguage(getLanguage());
        return setUnit(userSetting, true);
    }

    public int setUnit(Units temp, boolean isCmdSend) {
        // A fresh Units receives only the fields copied here plus timeMode and weight below; any
        // other field of temp is not carried over.
        Units userSetting = new Units();
        userSetting.setLanguage(getLanguage());
        userSetting.dist = temp.dist;
        userSetting.mode = temp.mode;
        userSetting.stride = temp.stride;
        userSetting.strideRun = temp.strideRun;
        userSetting.temp = temp.temp;
        userSetting.weekStartDate = temp.weekStartDate;

        FunctionInfos functionInfos = protocolUtils.getFunctionInfosByDb();
        // 根据表的功能设置单位
        if (null != functionInfos) {
            // 精细校时为1, 根据配置文件来设置单位;
            if (functionInfos.fineTImeControl) {
                // Example with temp mode 1 and dist 2: fineTImeControl gives mode 2 and dist 2,
                // while without it both become 1. With no FunctionInfos, both take temp.mode.
                userSetting.mode = temp.dist;
            } else {
                userSetting.dist = temp.mode;
            }
        } else {

            userSetting.dist = temp.mode;
            userSetting.mode = temp.mode;

        }

        // A stored time format of 0 means follow the phone's setting; any other value keeps the
        // timeMode from temp.
        if (BleSharedPreferences.getInstance().getTimeFormat() == 0) {
            userSetting.timeMode = is24HourFormat() ? 1 : 2;
        } else {
            userSetting.timeMode = temp.timeMode;
        }
        userSetting.weight = temp.weight;
        // Settings are saved before the availability check, so they persist even when the command
        // cannot be sent.
        setUnitSpUtils(GsonUtil.toJson(userSetting));

        if (isCmdSend) {
            // Returns the sendCmd result when available, otherwise the availability status; when
            // isCmdSend is false it only saves and returns 0.
            if (isAvailable() == SUCCESS) {
                return sendCmd(userSetting, ProtocolEvt.SET_CMD_UINT.toIndex());
            }
            return isAvailable();
        }
        return 0;
    }

    public Units getUnits() {
        String json = getUnitSpUtils();
        // With nothing stored, this returns a new Units with its default field values instead of
        // parsing.
        if (TextUtils.isEmpty(json)) {
            return new Units();
        }
        return GsonUtil.analysisJsonToObject(json, Units.class);
    }

    /**
     * A non-zero stored language always wins. Otherwise the locale is mapped, "zh" being compared
     * case-sensitively and the others ignoring case; a locale with no match falls through to 2.
     * The codes are not in locale order: "uk" gives 16 and "ru" gives 15, and no locale gives 8.
     */
    public int getLanguage() {
        int language = BleSharedPreferences.getInstance().getLanguage();
        boolean isMoreLan = isSupportMoreLanguage();
        String locFormat = Locale.getDefault().getLanguage();
        if (isMoreLan) {
            if (language != 0) {
                return language;
            }
            // china simplified.
            if (locFormat.equals("zh")) {
                return 1;
            } else if (locFormat.equalsIgnoreCase("en")) { // english
                return 2;
            } else if (locFormat.equalsIgnoreCase("fr")) { // francais
                return 3;
            } else if (locFormat.equalsIgnoreCase("de")) {// Deutsch
                return 4;
            } else if (locFormat.equalsIgnoreCase("it")) { // Italiano
                return 5;
            } else if (locFormat.equalsIgnoreCase("es")) { // Spanish
                return 6;
            } else if (locFormat.equalsIgnoreCase("ja")) {// japanese
                return 7;
            } else if (locFormat.equalsIgnoreCase("cs")) {// Czech
                return 9;
            } else if (locFormat.equalsIgnoreCase("ro")) {// Romanian
                return 10;
            } else if (locFormat.equalsIgnoreCase("lt")) {// Lithuanian
                return 11;
            } else if (locFormat.equalsIgnoreCase("nl")) {// Dutch
                return 12;
            } else if (locFormat.equalsIgnoreCase("sl")) {// Slovenian
                return 13;
            } else if (locFormat.equalsIgnoreCase("hu")) {// Hungarian
                return 14;
            } else if (locFormat.equalsIgnoreCase("uk")) {// "uk"->Ukrainain
                return 16;
            } else if (locFormat.equalsIgnoreCase("ru")) {// "ru" -> Russian
                return 15;
            }
        } else {
            // In this branch only Chinese locales map to 1; everything else returns 2 below.
            if (language != 0) {
                return language;
            }
            // china zh hk tw
            if (locFormat.equals("zh")) {
                return 1;
            }
        }
        return 2;
    }

    private void setUnitSpUtils(String json) {
        SPUtils.put(Unit_KEY, json);
    }

    public String getUnitSpUtils() {
        return (String) SPUtils.get(Unit_KEY, "");
    }

    public void removeUnit() {
        remove(Unit_KEY);
    }

    public boolean isSupportMoreLanguage() {
        // Always true here, so getLanguage always uses the full locale table.
        return true;
    }
}
