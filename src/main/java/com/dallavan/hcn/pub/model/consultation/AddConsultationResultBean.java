/*
 * Carries the eId returned after a consultation is submitted.
 */
package com.dallavan.hcn.pub.model.consultation;

import com.dallavan.hcn.pub.model.BaseVo;

/**
 * 提交咨询的结果
 */
public class AddConsultationResultBean extends BaseVo {
    private static final long serialVersionUID = 1L;
    public String eId;
}
