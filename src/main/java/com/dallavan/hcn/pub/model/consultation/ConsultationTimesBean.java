package com.dallavan.hcn.pub.model.consultation;

import com.dallavan.hcn.pub.model.BaseVo;

/**
 * DOC
 */
public class ConsultationTimesBean extends BaseVo {
    private static final long serialVersionUID = 1L;
    public int countLimit;
    public int limit;
    public int left;
    public String used;
}
