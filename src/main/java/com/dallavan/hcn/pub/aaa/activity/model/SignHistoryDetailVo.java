/*
 * Groups one past sign record with its sign date and the list of packages that were applied for.
 * All three are plain fields with getters and setters.
 */
package com.dallavan.hcn.pub.aaa.activity.model;

import com.dallavan.hcn.pub.model.BaseVo;
import com.dallavan.hcn.pub.model.ServicePackageBean;

import java.util.ArrayList;

/**
 * 签约历史详情
 */
public class SignHistoryDetailVo extends BaseVo {
    private SignHistoryDetail applySignInfo;
    private String signDate;
    /**
     * Declared as the concrete ArrayList, unlike the List used in SignApplyVo, so only an
     * ArrayList can be passed to the setter.
     */
    private ArrayList<ServicePackageBean> applyPackageInfo;

    public SignHistoryDetail getApplySignInfo() {
        return applySignInfo;
    }

    public void setApplySignInfo(SignHistoryDetail applySignInfo) {
        this.applySignInfo = applySignInfo;
    }

    public String getSignDate() {
        return signDate;
    }

    public void setSignDate(String signDate) {
        this.signDate = signDate;
    }

    public ArrayList<ServicePackageBean> getApplyPackageInfo() {
        return applyPackageInfo;
    }

    public void setApplyPackageInfo(ArrayList<ServicePackageBean> applyPackageInfo) {
        this.applyPackageInfo = applyPackageInfo;
    }
}
