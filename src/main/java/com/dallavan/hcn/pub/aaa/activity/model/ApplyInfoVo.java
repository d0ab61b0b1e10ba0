package com.dallavan.hcn.pub.aaa.activity.model;

import com.dallavan.hcn.pub.model.BaseVo;

/**
 * 签约申请的状态
 */
public class ApplyInfoVo extends BaseVo {
    private static final long serialVersionUID = 1L;
    public String status;
    public String mpiId;

    public String getStatus() {
        return status;
    }

    public String getMpiId() {
        return mpiId;
    }
}
