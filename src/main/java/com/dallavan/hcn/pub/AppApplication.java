/*
 * Sets up the process at app start. It publishes the application instance for static access,
 * starts the preference store, the ECG module, the messaging SDK's folders and the health-device
 * SDK, and restores the last session from LocalDataUtil when an access token is saved. The session
 * lives in static fields that screens read directly. clearSession empties both those fields and
 * the saved copy, and it runs whenever the logout broadcast arrives. The helpers below read these
 * fields, so they give guest answers until a session is restored or set.
 */
package com.dallavan.hcn.pub;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import com.app.tanklib.TPreferences;
import com.brarivik.base_module.SDKUtils;
import com.dallavan.hcn.pub.cache.RegionCache;
import com.dallavan.hcn.pub.model.DoctorTypeBean;
import com.dallavan.hcn.pub.model.LoginUserVo;
import com.dallavan.hcn.pub.model.ModuleVo;
import com.dallavan.hcn.pub.model.my.CardVo;
import com.dallavan.hcn.pub.model.my.FamilyVo;
import com.dallavan.hcn.pub.model.my.PropertiesVo;
import com.dallavan.hcn.pub.model.my.UserInfoVo;
import com.dallavan.hcn.pub.util.LocalDataUtil;
import com.brisavan.util.MiaoStandardizationInitListener;
import com.brisavan.util.Standardization;
import com.hyphenate.util.PathUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用：保存当前会话（登录用户、个人信息、属性、卡、选中的家庭成员）
 */
public class AppApplication extends Application {
    /** 退出登录的广播（设置页退出、登录失效、注销账户时发送） */
    public static final String ACTION_LOGOUT = "com.dallavan.hcn.pub.logout.action";
    /** 健康设备 SDK 的应用 id 与密钥：设置，由设备开放平台发给本应用 */
    public static final String MIAO_APP_ID_PROPERTY = "miao.open.appid";
    public static final String MIAO_APP_SECRET_PROPERTY = "miao.open.secret";
    /**
     * Set first in onCreate; getAppContext and getWidthPixels depend on it, so they must not be
     * called before the application is created.
     */
    public static AppApplication appApplication;
    // 登录用户，为 null 时是游客
    public static LoginUserVo loginUserVo;
    // 个人信息，mpiId 为空表示还未完善信息
    public static UserInfoVo userInfoVo;
    public static PropertiesVo propertiesVo;
    // Web 服务、导诊等当前选中的家庭成员
    public static FamilyVo selectFamilyVo;
    public static List<CardVo> cardVoList;
    public static List<ModuleVo> moduleVoList;
    // 登录 / 注册的手机号
    public static String phone;
    // 是否为区域化
    public static int isArea;
    // 微信支付回调用的 appId
    public static String currentWeixinAppId;

    // 家庭医生类型字典
    private ArrayList<DoctorTypeBean> doctorTypes;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before everything else so code reaching the application through this static
        // during startup finds it.
        appApplication = this;
        TPreferences.init(this);
        // 心电模块（com.brarivik）：服务器地址为设置 ecg.api.host
        SDKUtils.init(this, System.getProperty("ecg.api.host", "http://ecg.example"), null, null);
        // 环信 SDK 的文件夹：家医咨询中医生的语音下载到其 voice 下
        PathUtil.getInstance().initDirs(null, "", this);
        // 保持登录：恢复上次的会话（地区字典在后台重取）
        LocalDataUtil localData = LocalDataUtil.getInstance();
        // No token means guest, and the fields stay null. Only user, info, properties and cards
        // come back; selectFamilyVo, moduleVoList and phone start empty.
        if (!TextUtils.isEmpty(localData.getAccessToken())) {
            loginUserVo = localData.getLoginUser();
            userInfoVo = localData.getUserInfoVo();
            propertiesVo = localData.getProperties();
            cardVoList = localData.getCardVoList();
            // Runs on a plain thread so startup does not wait for the region dictionary.
            new Thread(() -> RegionCache.getInstance().load()).start();
        }
        // Registered on the application for the whole process, so a logout broadcast clears the
        // session whichever screen is open.
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                clearSession();
            }
        }, new IntentFilter(ACTION_LOGOUT));
        // 健康设备 SDK（健康页的设备、测量数据）
        Standardization.getInstance().init(this, System.getProperty(MIAO_APP_ID_PROPERTY, ""), System.getProperty(MIAO_APP_SECRET_PROPERTY, ""),
                new MiaoStandardizationInitListener() {
                    @Override
                    public void onSuccess() {
                        Log.i("AppApplication", "健康设备 SDK 初始化成功");
                    }

                    @Override
                    public void onError(int code, String msg) {
                        Log.w("AppApplication", "健康设备 SDK 初始化失败 " + code + " " + msg);
                    }
                });
    }

    /**
     * 清除本地会话：令牌、登录用户、个人信息、属性、卡和选中的家庭成员，回到游客
     */
    public static void clearSession() {
        // The saved copy is cleared as well as the statics, so the next start after a logout is
        // also a guest. moduleVoList, phone, isArea and currentWeixinAppId are left as they are.
        LocalDataUtil localData = LocalDataUtil.getInstance();
        localData.setAccessToken("");
        localData.setLoginUser(null);
        localData.setUserInfo(null);
        localData.setProperties(null);
        localData.setCardVoList(null);
        loginUserVo = null;
        userInfoVo = null;
        propertiesVo = null;
        cardVoList = null;
        selectFamilyVo = null;
    }

    public static Context getAppContext() {
        return appApplication;
    }

    public static int getWidthPixels() {
        return appApplication.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 是否已完善个人信息
     */
    public static boolean hasCompleteInfo() {
        // False for guests and for users whose info has no mpiId yet.
        return userInfoVo != null && !TextUtils.isEmpty(userInfoVo.mpiId);
    }

    /**
     * 是否已实名认证
     */
    public static boolean hasAuthed() {
        // authentication is a nullable Boolean; null counts as not authenticated, and the null
        // check keeps unboxing from failing.
        return propertiesVo != null && propertiesVo.authentication != null && propertiesVo.authentication;
    }

    public void setDoctorTypes(ArrayList<DoctorTypeBean> doctorTypes) {
        this.doctorTypes = doctorTypes;
    }

    /**
     * 类型代码对应的家庭医生类型名称，没有时为 ""
     */
    public String getDoctorTypeString(String type) {
        // Linear scan in which the first entry with an equal code wins; gives "" while
        // setDoctorTypes has not been called or when type is null.
        if (doctorTypes != null && type != null) {
            for (DoctorTypeBean doctorType : doctorTypes) {
                if (type.equals(doctorType.typeCode)) {
                    return doctorType.typeName;
                }
            }
        }
        return "";
    }
}
