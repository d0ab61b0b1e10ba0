/*
 * Holds one service package and reconciles two naming schemes: each getter for id, name, target
 * group and description returns the newer field when set and otherwise falls back to the older
 * one. Discount and item lists are exposed through plain accessors, and selection is tracked by
 * check.
 */
package com.dallavan.hcn.pub.model;

import com.app.tanklib.util.StringUtil;

import java.util.List;

/**
 * 服务包是一对多
 */

public class ServicePackageBean extends BaseVo {
    public String serviceName;
    public long spPackId;
    public long aserviceId;
    public long serviceId;
    /**
     * An int kept apart from check; no method here reads or writes it.
     */
    public int isSelected;
    public String spPackName;
    public long applyId;
    public long signPackId;
    public String personGroup;//适用人群
    public String tenantId;//租户id
    public String serviceDesc;
    public String suitableObject;//适配人群
    public String packDesc;
    public String price;
    public List<PriceBean> discountList;//优惠列表
    public List<ServiceProgramBean> itemList;
    /**
     * Backs isCheck/setCheck and is independent of isSelected.
     */
    public boolean check;//是否选中

    public List<PriceBean> getDiscountList() {
        return discountList;
    }

    public void setDiscountList(List<PriceBean> discountList) {
        this.discountList = discountList;
    }

    /**
     * Treats 0 as unset: spPackId 0 with serviceId 7 returns 7, while spPackId 5 returns 5
     * whatever serviceId holds.
     */
    public long getSpPackId() {
        if (spPackId != 0) {
            return spPackId;
        } else {
            return serviceId;
        }
    }

    public String getSpPackName() {
        // Falls back to serviceName whenever spPackName counts as empty under StringUtil.isEmpty.
        if (!StringUtil.isEmpty(spPackName)) {
            return spPackName;
        } else {
            return serviceName;
        }
    }

    public String getSuitableObject() {
        // Same fallback rule: an empty suitableObject yields personGroup, which may itself be
        // null.
        if (!StringUtil.isEmpty(suitableObject)) {
            return suitableObject;
        } else {
            return personGroup;
        }
    }

    /**
     * 该方法主要兼容新老接口
     */
    public String getPackDesc() {
        // With packDesc empty and serviceDesc "basic care", returns "basic care".
        if (!StringUtil.isEmpty(packDesc)) {
            return packDesc;
        } else {
            return serviceDesc;
        }
    }

    public List<ServiceProgramBean> getItemList() {
        return itemList;
    }

    public void setItemList(List<ServiceProgramBean> itemList) {
        this.itemList = itemList;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public boolean isCheck() {
        return check;
    }
}
