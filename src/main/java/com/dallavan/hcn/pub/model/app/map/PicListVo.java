/*
 * Holds two strings: a short name and the navigatorField value.
 */
package com.dallavan.hcn.pub.model.app.map;

import com.dallavan.hcn.pub.model.BaseVo;

/**
 * 院内导航的一张图（说明与图片文件）
 */
public class PicListVo extends BaseVo {
    private static final long serialVersionUID = 1L;
    public String shortName;
    public String navigatorField;
}
