package com.dallavan.hcn.pub.model.consultation;

import com.dallavan.hcn.pub.model.BaseVo;

/**
 * 一次家医咨询
 */
public class ConsultationBean extends BaseVo {
    private static final long serialVersionUID = 1L;
    public String serviceRecordId;
    public String targetId;
    public String targetType;
    public String status;
    public String dob;
    public String sex;
    public long refRecordId;
}
