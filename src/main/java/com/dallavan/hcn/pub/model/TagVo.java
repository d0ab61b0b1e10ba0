/*
 * Describes one tag by its code, numeric id, name, tenant, type and sort order. isEnable starts at
 * 1, so a tag stays shown unless it is set to 0.
 */
package com.dallavan.hcn.pub.model;

/**
 * 资讯标签（pcn.pcnTagsService.findList）：标签代码即资讯的 category
 */
public class TagVo extends BaseVo {
    private static final long serialVersionUID = 1L;
    public String tagCode;
    public int id;
    public String tagName;
    public String tenantId;
    // 标签类别，如 healthNewsType
    public String type;
    public int sort;
    // 是否显示该标签，0 不显示
    public int isEnable = 1;

    public TagVo() {
    }

    /**
     * Sets six fields and leaves isEnable at its default of 1.
     */
    public TagVo(String tagCode, int id, String tagName, String tenantId, String type, int sort) {
        this.tagCode = tagCode;
        this.id = id;
        this.tagName = tagName;
        this.tenantId = tenantId;
        this.type = type;
        this.sort = sort;
    }
}
