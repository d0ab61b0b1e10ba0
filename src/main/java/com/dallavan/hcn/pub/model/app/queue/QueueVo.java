package com.dallavan.hcn.pub.model.app.queue;

import com.dallavan.hcn.pub.model.BaseVo;

/**
 * 一个科室（医生）的候诊队列：callingNo 正在叫的号，waitCount 候诊人数；
 * 本人的排队另有 myNo 我的号与 aheadCount 前面的人数
 */
public class QueueVo extends BaseVo {
    private static final long serialVersionUID = 1L;
    public String deptName;
    public String doctorName;
    public int callingNo;
    public int waitCount;
    /**
     * Primitive ints default to 0, so a missing queue number reads as 0.
     */
    public int myNo;
    public int aheadCount;
}
