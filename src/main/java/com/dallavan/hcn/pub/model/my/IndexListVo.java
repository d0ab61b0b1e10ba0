/*
 * One entry of a feature list, built in code from a drawable id, a name and an optional
 * description.
 */
package com.dallavan.hcn.pub.model.my;

import com.dallavan.hcn.pub.model.BaseVo;

/**
 * 功能列表的一项：图标、名称、说明
 */
public class IndexListVo extends BaseVo {
    public int imageRes;
    public String itemName;
    public String itemContent;

    /**
     * Delegates with a null itemContent, so entries built this way have no description.
     */
    public IndexListVo(int imageRes, String itemName) {
        this(imageRes, itemName, null);
    }

    public IndexListVo(int imageRes, String itemName, String itemContent) {
        this.imageRes = imageRes;
        this.itemName = itemName;
        this.itemContent = itemContent;
    }
}
