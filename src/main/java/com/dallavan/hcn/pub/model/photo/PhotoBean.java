/*
 * Holds the file path of one picked image.
 */
package com.dallavan.hcn.pub.model.photo;

import com.dallavan.hcn.pub.model.BaseVo;

/**
 * 选中的一张图片
 */
public class PhotoBean extends BaseVo {
    private static final long serialVersionUID = 1L;
    public String imagePath;
}
