/*
 * Holds the acl credential string and a user id.
 */
package com.selsalor.excalibur.model;

/**
 * 登录凭证
 */
public class LSeaAclVo {
	public String acl;
	public String idUser;
}
