/*
 * Groups one person's reminders for today: their id, their display name and their list of
 * DrugNameVo entries.
 */
package com.dallavan.hcn.pub.activity.app.service.medicineremind;

import com.dallavan.hcn.pub.model.BaseVo;

import java.util.List;

public class TodyRemindVo extends BaseVo {
    public String mpiId;//用户id
    public List<DrugNameVo> drugList;
    public String personName;//用户名称
}
