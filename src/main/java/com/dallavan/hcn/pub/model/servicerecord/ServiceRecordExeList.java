/*
 * One executed service visit: who did it, when, where and how, plus its attachments.
 */
package com.dallavan.hcn.pub.model.servicerecord;

import com.dallavan.hcn.pub.model.BaseVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 一次服务执行记录：exeWay 1 上门，2 电话，5 在线；evaluateFalg "0" 为未评价
 */
public class ServiceRecordExeList extends BaseVo {
    public long exeId;
    public String exeDt;
    public String exeUserName;
    public String exeAddr;
    public int exeWay;
    public String exeDesc;
    public String createUserName;
    public String createDt;
    public String evaluateFalg;
    /**
     * Starts as an empty list, so a newly built record reports no attachments instead of null.
     */
    public List<AttchmentVo> attas = new ArrayList<>();
}
