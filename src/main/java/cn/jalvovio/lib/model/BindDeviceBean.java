/*
 * Parcelable bean for a bound device. It holds names and English descriptions, serial and number
 * strings, int platform, link and connect types, long time fields and a FunctionInfoBean list. It
 * extends Parcelable directly, not DataBean, so it cannot be passed as the T of the
 * DataBean-bounded callbacks.
 */
package cn.jalvovio.lib.model;

import android.os.Parcelable;

import java.util.ArrayList;

public interface BindDeviceBean extends Parcelable {

    /**
     * No matching setter is declared, unlike getId, so this value cannot be changed through this
     * interface.
     */
    String getDevcieId();

    String getDevice_name();

    String getDevice_sn();

    String getDevice_no();

    String getLogo();

    int getPlat();

    int getLink_type();

    int getConnect_type();


    String getConnect_name();

    int getType_id();

    int getId();

    String getDevice_des_en();

    String getBuy_url();

    /**
     * The time fields are longs, and this interface does not fix their unit or epoch.
     */
    long getCurrent_time();

    long getCreate_time();

    long getUpdate_time();

    long getValidity_date_sim();

    long getExpireTime();

    String getDevice_name_en();

    String getTips();

    ArrayList<FunctionInfoBean> getFunction_info();


    void setDevice_name(String device_name);

    void setDevice_sn(String device_sn);

    void setDevice_no(String device_no);

    void setLogo(String logo);

    void setPlat(int plat);

    void setLink_type(int link_type);

    void setConnect_type(int connect_type);

    void setConnect_name(String connect_name);

    void setType_id(int type_id);

    void setId(int id);

    void setDevice_des_en(String device_des_en);

    void setBuy_url(String buy_url);

    void setCurrent_time(long current_time);

    void setCreate_time(long create_time);

    void setUpdate_time(long update_time);

    void setValidity_date_sim(long validity_date_sim);

    void setExpireTime(long expireTime);

    void setDevice_name_en(String device_name_en);

    void setTips(String tips);

    void setFunction_info(ArrayList<FunctionInfoBean> function_info);
}
