/*
 * Plain holder of the caller's user, identity and app parameters, all strings that may be null.
 */
package com.selsalor.excalibur.model;

/**
 * 接入方传入的参数（LSeaRequestClient.setParameter）
 */
public class LSeaSdkVo {
	public String userCode;
	public String appKey;
	public String phone;
	public String name;
	public String sex;
	public String certNo;
	public String userType;
	public String channel;
	public String certType;
	public String appSecret;
}
