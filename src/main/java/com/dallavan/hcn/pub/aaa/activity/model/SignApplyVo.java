/*
 * Carries one sign-up request: the sign record, the chosen service packages, a family-member
 * object and a QR-code flag. All of these are plain fields set and read through accessors.
 */
package com.dallavan.hcn.pub.aaa.activity.model;

import com.dallavan.hcn.pub.model.BaseVo;
import com.dallavan.hcn.pub.model.ServicePackageBean;

import java.util.List;

public class SignApplyVo extends BaseVo {
    private SignInfo signApply;//签约对象
    private List<ServicePackageBean> pcnApplyPack;//服务包
    private FamilymenberVo familymenberVo;
    /**
     * Starts as false; the boolean getter and setter pair, isQrcode/setQrcode, gives a bean
     * property named "qrcode".
     */
    private boolean isQrcode = false;

    public boolean isQrcode() {
        return isQrcode;
    }

    public void setQrcode(boolean qrcode) {
        isQrcode = qrcode;
    }

    public FamilymenberVo getFamilymenberVo() {
        return familymenberVo;
    }

    public void setFamilymenberVo(FamilymenberVo familymenberVo) {
        this.familymenberVo = familymenberVo;
    }

    public SignInfo getSignApply() {
        return signApply;
    }

    public void setSignApply(SignInfo signApply) {
        this.signApply = signApply;
    }

    public List<ServicePackageBean> getPcnApplyPack() {
        return pcnApplyPack;
    }

    public void setPcnApplyPack(List<ServicePackageBean> pcnApplyPack) {
        this.pcnApplyPack = pcnApplyPack;
    }
}
