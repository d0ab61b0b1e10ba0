/*
 * One FAQ entry with a numeric id, a title and its answer content.
 */
package com.dallavan.hcn.pub.model.my;

import com.dallavan.hcn.pub.model.BaseVo;

/**
 * 一条常见问题
 */
public class HelpListBean extends BaseVo {
    private static final long serialVersionUID = 1L;
    public String title;
    public int id;
    public String content;
}
