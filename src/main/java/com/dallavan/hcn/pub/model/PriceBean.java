/*
 * Has no fields of its own; it only fixes the serial version.
 */
package com.dallavan.hcn.pub.model;

/**
 * 服务包的价格
 */
public class PriceBean extends BaseVo {
    private static final long serialVersionUID = 1L;
}
