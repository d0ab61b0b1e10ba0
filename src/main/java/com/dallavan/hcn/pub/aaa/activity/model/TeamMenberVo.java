/*
 * Holds one member of a family-doctor team: avatar file id, name, doctor id, type name and
 * introduction.
 */
package com.dallavan.hcn.pub.aaa.activity.model;

import com.dallavan.hcn.pub.model.BaseVo;

/**
 * 家医团队成员
 */
public class TeamMenberVo extends BaseVo {
    private static final long serialVersionUID = 1L;
    public String avatarFileId;
    public String name;
    /**
     * docId and typeName have no getters, so code reads them through the public fields.
     */
    public String docId;
    public String typeName;
    public String introduce;

    public String getAvatarFileId() {
        return avatarFileId;
    }

    public String getName() {
        return name;
    }

    public String getIntroduce() {
        return introduce;
    }
}
