/*
 * Identifies the owner of a measurement by id and by type, which is either USER or GUEST.
 */
package com.zalsarel.android.api.net.dto;

/**
 * 测量数据所属的对象（用户或访客）。
 */
public class Entity extends BaseObject {
    private static final long serialVersionUID = 1L;

    public enum EntityType {
        USER, GUEST
    }

    private String id;
    private EntityType type;

    public String getId() {
        return id;
    }

    public EntityType getType() {
        return type;
    }
}
