/*
 * Flat, deprecated record describing one service package: its name, code, type, description,
 * target group, price fields, validity, status flags, tenant and audit fields, and an apply id.
 * Every field is exposed through a plain getter and setter pair, with no validation and no derived
 * values. The one field with a set starting value is the isCheck selection flag, which begins as
 * false.
 */
package com.dallavan.hcn.pub.aaa.activity.model;

import com.dallavan.hcn.pub.model.BaseVo;

/**
 * Marks the class as deprecated, so compiling code that uses it triggers deprecation warnings.
 */
@Deprecated
public class ServicePakage extends BaseVo {
    private String serviceName;//服务包名称
    private String serviceCode;//服务包编码
    private String belongType;//所属类型
    private String serviceDesc;//服务包描述
    private String personGroup;//人群
    /**
     * Lower price is a String while upper price is a float and price a double, so comparing or
     * adding these values first needs lowerPrice parsed and the other two converted to a common
     * type.
     */
    private String lowerPrice;//最低价
    private float upperPrice;//最高价
    private String correlation;//关联服务包
    private double price;//服务包价格
    private String suitableObject;//使用对象
    /**
     * Primitive int, so an unset service id reads as 0 rather than null.
     */
    private int serviceId;//服务包ID
    private int validPeriod;//有效期
    /**
     * These flag fields are free Strings; nothing in this class limits or checks which values they
     * hold.
     */
    private String isDirectService;
    private String isEnable;//是否有效性
    private String isServicePack;//是否服务包
    private String tenantId;
    private String startDt;
    private String createDt;
    private String createUser;
    private String lastModify;
    private String lastModifyUser;
    private String applyId;
    /**
     * UI-style selection state that starts as false and is changed only through setCheck.
     */
    private boolean isCheck = false;

    public String getApplyId() {
        return applyId;
    }

    public void setApplyId(String applyId) {
        this.applyId = applyId;
    }

    /**
     * The field is named isCheck, so this pair follows the JavaBean boolean pattern
     * (isCheck/setCheck), which gives a bean property named "check" rather than "isCheck".
     */
    public boolean isCheck() {
        return isCheck;
    }

    /**
     * The parameter is named check, not isCheck, so the field can be assigned without "this.".
     */
    public void setCheck(boolean check) {
        isCheck = check;
    }

    public String getServiceDesc() {
        return serviceDesc;
    }

    public void setServiceDesc(String serviceDesc) {
        this.serviceDesc = serviceDesc;
    }

    public String getBelongType() {
        return belongType;
    }

    public void setBelongType(String belongType) {
        this.belongType = belongType;
    }

    public String getLastModify() {
        return lastModify;
    }

    public void setLastModify(String lastModify) {
        this.lastModify = lastModify;
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }

    public String getIsServicePack() {
        return isServicePack;
    }

    public void setIsServicePack(String isServicePack) {
        this.isServicePack = isServicePack;
    }

    public String getPersonGroup() {
        return personGroup;
    }

    public void setPersonGroup(String personGroup) {
        this.personGroup = personGroup;
    }

    public String getLowerPrice() {
        return lowerPrice;
    }

    public void setLowerPrice(String lowerPrice) {
        this.lowerPrice = lowerPrice;
    }

    public String getSuitableObject() {
        return suitableObject;
    }

    public void setSuitableObject(String suitableObject) {
        this.suitableObject = suitableObject;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public int getValidPeriod() {
        return validPeriod;
    }

    public void setValidPeriod(int validPeriod) {
        this.validPeriod = validPeriod;
    }

    public String getCreateDt() {
        return createDt;
    }

    public void setCreateDt(String createDt) {
        this.createDt = createDt;
    }

    public String getIsEnable() {
        return isEnable;
    }

    public void setIsEnable(String isEnable) {
        this.isEnable = isEnable;
    }

    public String getLastModifyUser() {
        return lastModifyUser;
    }

    public void setLastModifyUser(String lastModifyUser) {
        this.lastModifyUser = lastModifyUser;
    }

    public String getCorrelation() {
        return correlation;
    }

    public void setCorrelation(String correlation) {
        this.correlation = correlation;
    }

    public String getIsDirectService() {
        return isDirectService;
    }

    public void setIsDirectService(String isDirectService) {
        this.isDirectService = isDirectService;
    }

    /**
     * Stored as a double, so decimal amounts such as 0.1 are not held exactly and rounding should
     * be done before display or comparison.
     */
    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    /**
     * A float holds less precision than the double price; passing a double here needs an explicit
     * cast, which can lose digits.
     */
    public float getUpperPrice() {
        return upperPrice;
    }

    public void setUpperPrice(float upperPrice) {
        this.upperPrice = upperPrice;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getStartDt() {
        return startDt;
    }

    public void setStartDt(String startDt) {
        this.startDt = startDt;
    }

    public String getCreateUser() {
        return createUser;
    }

    public void setCreateUser(String createUser) {
        this.createUser = createUser;
    }

    public int getServiceId() {
        return serviceId;
    }

    public void setServiceId(int serviceId) {
        this.serviceId = serviceId;
    }
}
