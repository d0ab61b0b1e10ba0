/*
 * Holds one process-wide set of access parameters, login credential and current user, created on
 * first use by the synchronized getInstance. The credential and user objects are built with the
 * instance and have no setters, so their getters always return an object.
 */
package com.selsalor.excalibur;

import com.selsalor.excalibur.model.LSeaAclVo;
import com.selsalor.excalibur.model.LSeaSdkVo;
import com.selsalor.excalibur.model.LSeaUserVo;

/**
 * 常用数据：接入参数、登录凭证（acl）与当前用户
 */
public class LseaOftenData {

	private static LseaOftenData data;

	private LSeaSdkVo lSeaSdkVo = new LSeaSdkVo();
	private LSeaAclVo lSeaAclVo = new LSeaAclVo();
	private LSeaUserVo userVo = new LSeaUserVo();

	private LseaOftenData() {
	}

	public static synchronized LseaOftenData getInstance() {
		if (data == null) {
			data = new LseaOftenData();
		}
		return data;
	}

	public String getAcl() {
		return lSeaAclVo.acl;
	}

	public LSeaAclVo getLSeaAclVo() {
		return lSeaAclVo;
	}

	public LSeaSdkVo getlSeaSdkVo() {
		return lSeaSdkVo;
	}

	public void setlSeaSdkVo(LSeaSdkVo lSeaSdkVo) {
		this.lSeaSdkVo = lSeaSdkVo;
	}

	public LSeaUserVo getUserVo() {
		return userVo;
	}
}
