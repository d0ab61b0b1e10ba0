/*
 * Holds consultation quota figures. The limits and left are ints, while used is a string.
 */
package com.dallavan.hcn.pub.model.consultation;

import com.dallavan.hcn.pub.model.BaseVo;

/**
 * 家医咨询的次数限制
 */
public class ConsultationTimesBean extends BaseVo {
    private static final long serialVersionUID = 1L;
    public int countLimit;
    public int limit;
    public int left;
    public String used;
}
