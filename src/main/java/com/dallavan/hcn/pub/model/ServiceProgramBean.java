package com.dallavan.hcn.pub.model;

/**
 * DOC
 */
public class ServiceProgramBean extends BaseVo {
    private static final long serialVersionUID = 1L;
}
