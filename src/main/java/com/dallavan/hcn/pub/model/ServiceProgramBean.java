/*
 * Has no fields of its own; it only fixes the serial version.
 */
package com.dallavan.hcn.pub.model;

/**
 * 服务包中的服务项目
 */
public class ServiceProgramBean extends BaseVo {
    private static final long serialVersionUID = 1L;
}
