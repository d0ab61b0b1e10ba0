/*
 * Holds one group as a list of IndexVo items.
 */
package com.dallavan.hcn.pub.model;

import java.util.List;

/**
 * 首页 / 家庭的功能模块组
 */
public class ModuleVo extends BaseVo {
    private static final long serialVersionUID = 1L;
    public List<IndexVo> items;
}
