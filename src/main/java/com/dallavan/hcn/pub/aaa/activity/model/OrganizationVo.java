/*
 * Holds one signing organisation, its id and its name, each with a getter and a setter.
 */
package com.dallavan.hcn.pub.aaa.activity.model;

import com.dallavan.hcn.pub.model.BaseVo;

/**
 * 签约机构
 */
public class OrganizationVo extends BaseVo {
    private static final long serialVersionUID = 1L;
    public String orgId;
    public String orgName;

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getOrgName() {
        return orgName;
    }
}
