package com.dallavan.hcn.pub.model.consultation;

import com.dallavan.hcn.pub.model.BaseVo;

/**
 * DOC
 */
public class AddConsultationResultBean extends BaseVo {
    private static final long serialVersionUID = 1L;
    public String eId;
}
