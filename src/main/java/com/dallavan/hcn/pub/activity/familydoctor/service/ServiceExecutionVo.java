/*
 * Groups the three parts of a queryServiceExecedInfo response: project, execution and evaluation.
 */
package com.dallavan.hcn.pub.activity.familydoctor.service;

import com.dallavan.hcn.pub.model.BaseVo;

public class ServiceExecutionVo extends BaseVo {

    public ServiceExeProjectVo projectMsg;
    public ServiceExeExeVo serviceExecMsg;
    public ServiceExeEvalutionVo evalutionRecordlist;

}
