package com.dallavan.hcn.pub.model.app.map;

import com.dallavan.hcn.pub.model.BaseVo;

/**
 * DOC
 */
public class HosServiceVo extends BaseVo {
    private static final long serialVersionUID = 1L;
    public String serviceCode;
}
