/*
 * Holds only the id of a chosen signing doctor, set through its single setter.
 */
package com.dallavan.hcn.pub.aaa.activity.model;

import com.dallavan.hcn.pub.model.BaseVo;

/**
 * 签约医生
 */
public class DoctorModel extends BaseVo {
    private static final long serialVersionUID = 1L;
    public String docId;

    public void setDocId(String docId) {
        this.docId = docId;
    }
}
