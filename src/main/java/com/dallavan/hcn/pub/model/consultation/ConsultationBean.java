/*
 * Describes one family-doctor consultation thread: the service record and target it belongs to,
 * its status, the resident's birth date and sex, and the participants.
 */
package com.dallavan.hcn.pub.model.consultation;

import com.dallavan.hcn.pub.model.BaseVo;

/**
 * 一次家医咨询（咨询主题）
 */
public class ConsultationBean extends BaseVo {
    private static final long serialVersionUID = 1L;

    public String serviceRecordId;
    public String targetId;
    public String targetType;
    // 01 咨询中，其它为已结束
    public String status;
    public String dob;
    public String sex;
    // 咨询主题那一条记录的 id（发起咨询后刚进入时为 -1）
    public Long refRecordId;
    public String serviceDesc;
    public String doctorName;
    public String personName;
    public String createDt;
}
