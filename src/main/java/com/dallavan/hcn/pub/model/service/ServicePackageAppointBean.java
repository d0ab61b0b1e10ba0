package com.dallavan.hcn.pub.model.service;

import com.dallavan.hcn.pub.model.servicerecord.ServicePackageBean;

/**
 * 可预约的已签约服务包（pcn.pcnSignPackService.queryPcnSignPackNotFinished），字段同服务记录的服务包
 */
public class ServicePackageAppointBean extends ServicePackageBean {
}
