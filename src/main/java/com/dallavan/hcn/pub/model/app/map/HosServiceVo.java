/*
 * Holds only the code of one service.
 */
package com.dallavan.hcn.pub.model.app.map;

import com.dallavan.hcn.pub.model.BaseVo;

/**
 * 医院开通的一项服务
 */
public class HosServiceVo extends BaseVo {
    private static final long serialVersionUID = 1L;
    public String serviceCode;
}
