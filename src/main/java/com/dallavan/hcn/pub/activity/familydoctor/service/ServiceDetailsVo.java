/*
 * Result of getServiceExecInfo: one execution record and its evaluation, which is null if absent.
 */
package com.dallavan.hcn.pub.activity.familydoctor.service;

import com.dallavan.hcn.pub.model.BaseVo;

public class ServiceDetailsVo extends BaseVo {
    public ServiceEvalutionVo evalutionRecord;
    public ServiceRecordVo serviceExec;
}
