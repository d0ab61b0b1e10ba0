/*
 * A serializable pair of an item type code and its display title.
 */
package com.selverio.healthy.bean;

import java.io.Serializable;

/**
 * 检测项目类型：编号和名称（如 001002 收缩压）
 */
public class ItemTypeBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public String sn;
    public String title;
}
