/*
 * Fills an upload Log with fields shared by event reports: the phone's platform, OS release, model
 * and time zone; the bound device's id, MAC, name and firmware version read from the local
 * database; then the app label and a fixed SDK version string. addCommonPara is the entry point.
 * Its three helpers each write their keys into the same Log object passed in, so callers set their
 * event-specific fields first and then call it.
 */
package com.solmeza.multi.event.stat;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.aliyun.sls.android.sdk.model.Log;
import com.solmeza.multi.nativedatabase.BasicInfos;
import com.solmeza.multi.nativeprotocol.ProtocolUtils;

import java.util.TimeZone;

import static com.solmeza.multi.event.stat.EventStatConstant.*;

class CommonEvent {

    /**
     * 获取app的名称
     */
    public static String getAppName() {
        // The context comes from the protocol singleton, so that singleton must already hold a
        // context before any event log is built.
        Context context = ProtocolUtils.getInstance().getContext();
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        String name = null;
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            name = pm.getApplicationLabel(appInfo).toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        // Spaces become underscores, so a label "My Band" is reported as "My_Band". A failed
        // lookup returns null instead of a name.
        return name.replace(" ", "_");
    }

    private static void createPhoneInfoLog(Log log) {
        log.PutContent(KEY_COMMON_PHONE_TYPE, "android");
        log.PutContent(KEY_COMMON_PHONE_VERSION, Build.VERSION.RELEASE);
        // The model name gets the same space-to-underscore treatment as the app name.
        log.PutContent(KEY_COMMON_PHONE_NAME, Build.MODEL.replace(" ", "_"));
        log.PutContent(KEY_COMMON_TIMEZONE, TimeZone.getDefault().getID());
    }

    private static void createAppInfoLog(Log log) {
        log.PutContent(KEY_APP_NAME, getAppName());
        log.PutContent(KEY_SDK_VERSION, "ProtocolUtils-1.22.5");
    }

    private static void createDeviceInfoLog(Log log) {
        BasicInfos basicInfos = ProtocolUtils.getInstance().getDeviceByDb();
        if (basicInfos != null) {
            log.PutContent(KEY_COMMON_DEVICE_MAC_ADDRESS, basicInfos.getMacAddress());
            // Concatenating with "" turns the id into text whatever its numeric type.
            log.PutContent(KEY_COMMON_DEVICE_ID, "" + basicInfos.getDeivceId());
            // An empty or null name is stored as the literal text "null", the same placeholder
            // written for all four fields when no device record exists.
            if (TextUtils.isEmpty(basicInfos.getBasicName())) {
                log.PutContent(KEY_COMMON_DEVICE_NAME, "null");
            } else {
                log.PutContent(KEY_COMMON_DEVICE_NAME, basicInfos.getBasicName().replace(" ", "_"));
            }
            log.PutContent(KEY_COMMON_DEVICE_VERSION, "" + basicInfos.getFirmwareVersion());
        } else {
            log.PutContent(KEY_COMMON_DEVICE_ID, "null");
            log.PutContent(KEY_COMMON_DEVICE_MAC_ADDRESS, "null");
            log.PutContent(KEY_COMMON_DEVICE_VERSION, "null");
            log.PutContent(KEY_COMMON_DEVICE_NAME, "null");
        }

    }


    static void addCommonPara(Log log) {
        createPhoneInfoLog(log);
        createDeviceInfoLog(log);
        createAppInfoLog(log);
    }


}
