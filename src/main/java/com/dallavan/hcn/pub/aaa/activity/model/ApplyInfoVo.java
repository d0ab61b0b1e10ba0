/*
 * Holds the state of one signing request: its status, the person id, and the chosen doctor's name,
 * avatar file id and team name. The fields are public and have getters only.
 */
package com.dallavan.hcn.pub.aaa.activity.model;

import com.dallavan.hcn.pub.model.BaseVo;

/**
 * 签约申请的状态
 */
public class ApplyInfoVo extends BaseVo {
    private static final long serialVersionUID = 1L;
    public String status;
    public String mpiId;
    // 签约医生、头像、团队
    public String name;
    public String avatarFileId;
    public String teamName;

    public String getStatus() {
        return status;
    }

    public String getMpiId() {
        return mpiId;
    }

    public String getName() {
        return name;
    }

    public String getAvatarFileId() {
        return avatarFileId;
    }

    public String getTeamName() {
        return teamName;
    }
}
