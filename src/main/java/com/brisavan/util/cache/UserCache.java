/*
 * Keeps one application-wide cache of user details in the "UserCache" preferences file. Each
 * getter and setter pairs a fixed key with the matching typed BaseSp call. Values that were never
 * set come back as the BaseSp defaults, for example "" for the token and 0 for the height.
 */
package com.brisavan.util.cache;

import android.content.Context;

/**
 * 用户信息缓存，也用于管理临时缓存
 */

public class UserCache extends BaseSp<UserCache> {

    private static UserCache instance;
    private final String TAG = getClass().getSimpleName();

    private UserCache() {
    }

    /**
     * "UserCache" names the SharedPreferences file that holds every key below.
     */
    private UserCache(Context context) {
        super(context, "UserCache");
    }

    /**
     * Only the first call's context is used, and its application context is kept so the singleton
     * does not hold an Activity. Later calls ignore their argument.
     */
    public static UserCache getInstance(Context context) {
        if (null == instance) {
            synchronized (UserCache.class) {
                if (null == instance) {
                    instance = new UserCache(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public String getTicket() {
        return getString("ticket");
    }

    public void setTicket(String value) {
        putString("ticket", value);
    }

    public String getToken() {
        return getString("token");
    }

    public void setToken(String value) {
        putString("token", value);
    }

    /**
     * Stored as a long. An unset value reads as 0.
     */
    public long getOrderNo() {
        return getLong("orderNo");
    }

    public void setOrderNo(long value) {
        putLong("orderNo", value);
    }

    public String getOpenId() {
        return getString("openid");
    }

    /**
     * Writes the "openid" key, which getOpenId reads back.
     */
    public void setOnpenId(String value) {
        putString("openid", value);
    }

    public String getNickName() {
        return getString("nickName");
    }

    public void setNickName(String value) {
        putString("nickName", value);
    }

    public int getGender() {
        return getInt("gender");
    }

    /**
     * 先默认2为女性吧
     */
    public String getGenderStr() {
        // Only 2 maps to "女". Any other value, including 0 for an unset gender, maps to "男".
        if (getGender() == 2) {
            return "女";
        } else
            return "男";
    }

    public void setGender(int value) {
        putInt("gender", value);
    }

    public String getInviteCode() {
        return getString("inviteCode");
    }

    public void setInviteCode(String value) {
        putString("inviteCode", value);
    }

    public String getMobile() {
        return getString("mobile");
    }

    public void setMobile(String value) {
        putString("mobile", value);
    }

    public String getAvatar() {
        return getString("avatar");
    }

    public void setAvatar(String value) {
        putString("avatar", value);
    }

    public String getBirthday() {
        return getString("birthday");
    }

    public void setBirthday(String value) {
        putString("birthday", value);
    }

    public int getHeight() {
        return getInt("height");
    }

    public void setHeight(int value) {
        putInt("height", value);
    }

    /**
     * Weight and healthCoin are stored as floats, so an unset value reads as 0f.
     */
    public float getWeight() {
        return getFloat("weight");
    }

    public void setWeight(float value) {
        putFloat("weight", value);
    }

    public float getHealthCoin() {
        return getFloat("healthCoin");
    }

    public void setHealthCoin(float value) {
        putFloat("healthCoin", value);
    }

    public int getHealthPower() {
        return getInt("healthPower");
    }

    public void setHealthPower(int value) {
        putInt("healthPower", value);
    }

    public int getTempPower() {
        return getInt("tempPower");
    }

    public void setTempPower(int value) {
        putInt("tempPower", value);
    }

    public int getInviteTimes() {
        return getInt("inviteTimes");
    }

    public void setInviteTimes(int value) {
        putInt("inviteTimes", value);
    }

    public String getForbidPermissions() {
        return getString("forbidPermissions");
    }

    public void setForbidPermissions(String value) {
        putString("forbidPermissions", value);
    }

    /**
     * Coordinates are kept as strings, so an unset value reads as "" and not as 0.
     */
    public String getLongitude() {
        return getString("longitude");
    }

    public void setLongitude(String value) {
        putString("longitude", value);
    }

    public String getLatitude() {
        return getString("latitude");
    }

    public void setLatitude(String value) {
        putString("latitude", value);
    }

    /**
     * Clears the whole "UserCache" file, not just the profile: ticket, token, orderNo and the
     * counters are all removed.
     */
    public void clearUser() {
        clear();
    }

}
