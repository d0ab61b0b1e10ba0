/*
 * Holds a single telephone string and declares no serialVersionUID.
 */
package com.dallavan.hcn.pub.model;

/**
 * 服务热线（pcn.pcnGetCloudPhoneNumService.getCloudPhone）
 */
public class ServiceCallVo extends BaseVo {
    public String telephone;
}
