/*
 * Holds one family-doctor team with its organisation, leader and team ids and names. Only teamId
 * has a setter; the rest are set through the public fields.
 */
package com.dallavan.hcn.pub.aaa.activity.model;

import com.dallavan.hcn.pub.model.BaseVo;

/**
 * 家医团队
 */
public class TeamModel extends BaseVo {
    private static final long serialVersionUID = 1L;
    public String orgId;
    public String orgName;
    public String teamLeaderName;
    public String teamName;
    public String teamLeaderId;
    public String teamId;

    public String getOrgId() {
        return orgId;
    }

    public String getOrgName() {
        return orgName;
    }

    public String getTeamLeaderName() {
        return teamLeaderName;
    }

    public String getTeamName() {
        return teamName;
    }

    public String getTeamLeaderId() {
        return teamLeaderId;
    }

    public String getTeamId() {
        return teamId;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }
}
