/*
 * Parcelable detail record for one device. It has the same name, description, type, bind-count and
 * flag fields as DeviceBean, except bind status. It adds lists of ProcDetailBean, BindGuideBean
 * and MeasureGuideBean next to the FunctionInfoBean list. It is the payload of
 * MiaoDeviceDetailListener.
 */
package cn.jalvovio.lib.model;

import android.os.Parcelable;

import java.util.ArrayList;

public interface DeviceDetailBean extends Parcelable {

    /**
     * No setter is declared for this id.
     */
    String getDevcieId();

    String getDevice_name();

    String getDevice_sn();

    String getLogo();


    int getLink_type();


    int getConnect_type();


    String getConnect_name();


    int getType_id();


    int getBindnum();


    String getDes_url();


    int getSort_no();


    int getIsbind();


    int getIshot();


    String getDevice_name_en();


    String getDevice_des();


    String getDevice_des_en();

    String getBuy_url();

    ArrayList<ProcDetailBean> getProcDetail_info();

    /**
     * BindGuideBean carries an int order, but nothing here says whether this list arrives sorted
     * by it.
     */
    ArrayList<BindGuideBean> getBindGuide_info();

    ArrayList<MeasureGuideBean> getMeasureGuide_info();

    ArrayList<FunctionInfoBean> getFunction_info();


    void setDevice_name(String device_name);

    void setDevice_sn(String device_sn);

    void setLogo(String logo);

    void setLink_type(int link_type);

    void setConnect_type(int connect_type);

    void setConnect_name(String connect_name);

    void setType_id(int type_id);

    void setBindnum(int bindnum);

    void setDes_url(String des_url);

    void setSort_no(int sort_no);

    void setIsbind(int isbind);

    void setIshot(int ishot);

    void setDevice_name_en(String device_name_en);

    void setDevice_des(String device_des);

    void setDevice_des_en(String device_des_en);

    void setFunction_info(ArrayList<FunctionInfoBean> function_info);

    void setProcDetail_info(ArrayList<ProcDetailBean> procDetail_info);

    void setBindGuide_info(ArrayList<BindGuideBean> bindGuide_info);

    void setMeasureGuide_info(ArrayList<MeasureGuideBean> measureGuide_info);

    void setBuy_url(String buy_url);
}
