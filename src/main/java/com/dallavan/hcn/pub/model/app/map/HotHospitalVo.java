/*
 * Holds a hospital's org id, org code and full name.
 */
package com.dallavan.hcn.pub.model.app.map;

import com.dallavan.hcn.pub.model.BaseVo;

/**
 * 医院（打开医院主页时用）
 */
public class HotHospitalVo extends BaseVo {
    private static final long serialVersionUID = 1L;
    public String orgId;
    public String hosOrgCode;
    public String fullName;
}
