/*
 * Holds only the item name of one lab or exam encyclopedia entry.
 */
package com.dallavan.hcn.pub.model.cyclopedia;

import com.dallavan.hcn.pub.model.BaseVo;

/**
 * 检验检查百科的一项
 */
public class SortListItemVo extends BaseVo {
    private static final long serialVersionUID = 1L;
    public String itemName;
}
