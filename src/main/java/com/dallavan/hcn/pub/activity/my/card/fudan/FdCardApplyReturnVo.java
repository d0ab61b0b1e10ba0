/*
 * Holds the result of a health card application: the applicant's details, its status and failure
 * reason, the issued virtual card number, and the return code and messages.
 */
package com.dallavan.hcn.pub.activity.my.card.fudan;

import com.dallavan.hcn.pub.model.BaseVo;

public class FdCardApplyReturnVo extends BaseVo {
    public String docuType;//证件
    public String healthCardId;//健康卡ID
    public String name;//姓名
    public String nationality;//国籍
    public String status;//返回状态
    public String reason;//失败原因
    public String virtualCardNum;//虚拟卡号
    public String errmsg;
    public String retcode;
    public String msg;
}
